/*
 * Builds an XmlReader from a response body and reads typed values from it. createXmlReader passes
 * the bytes through Tools.XMLZIP and GZIP.inflate and decodes them as UTF-8. It then trims the
 * text, drops anything before the first '<' and wraps the rest in a reader. readText, readInt and
 * readLong each advance the parser by one event and use its text only when that event is text. The
 * numeric readers, like readAttributeValue, return 0 for missing, empty or unparsable values, and
 * failures are printed rather than thrown.
 */
package com.renneno;

import com.tools.GZIP;
import com.tools.Tools;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class XmlTools
{

    public static XmlReader createXmlReader(byte[] inBytes)
    {
        // Stays null for null input or when any step below throws.
        XmlReader ret = null;
        if(inBytes != null)
        {
            byte[] temBytes = Tools.XMLZIP(inBytes);
            
            String xml = "";
            try
            {
            	temBytes = GZIP.inflate(temBytes);
                xml = new String(temBytes, "UTF-8");
                
                if(xml != null)
                {
                	xml = xml.trim();
                }
                temBytes = null;
                // Skip anything before the first tag
                int index = xml.indexOf("<");
                // When the text has no '<', it is kept whole and left to the parser.
                if(index >= 0)
                {
                	xml = xml.substring(index);
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                xml = null;
                InputStreamReader isrx = new InputStreamReader(bais, "UTF-8");
                // Closing a ByteArrayInputStream has no effect, so the reader can still read from
                // it afterwards.
                bais.close();
                bais = null;
                ret = new XmlReader(isrx);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            
        }
        return ret;
    }

    public static String readText(XmlReader iParser)
    {
        String ret = null;
        try
        {
            // The event is consumed even when it is not text, so the parser moves on either way
            // and null is returned.
            int eventType = iParser.next();
            // 4 is the TEXT event
            if (4 == eventType)
            {
                ret = iParser.getText();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return ret;
    }

    public static int readAttributeValue(XmlReader iParser, int index)
    {
        int ret = 0;
        String str = iParser.getAttributeValue(index);
        if (str != null && str.length() > 0)
        {
            try
            {
                // Example: "12" gives 12, while "abc" prints the error and leaves 0.
                ret = Integer.parseInt(str);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    public static int readInt(XmlReader iParser)
    {
        int ret = 0;
        try
        {
            int eventType = iParser.next();
            if (4 == eventType)
            {
                String str = iParser.getText();

                if (str != null && str.length() > 0)
                {
                    try
                    {
                        // A number outside the int range fails to parse and yields 0; readLong
                        // covers larger values.
                        ret = Integer.parseInt(str);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return ret;
    }

    public static long readLong(XmlReader iParser)
    {
        long ret = 0;
        try
        {
            int eventType = iParser.next();

            if (4 == eventType)
            {
                String str = iParser.getText();

                if (str != null && str.length() > 0)
                {
                    try
                    {
                        // Example: "5000000000" parses here, though it would fail in readInt.
                        ret = Long.parseLong(str);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return ret;
    }
}
