/*
 * Static helpers for the client's XML exchange. createXMLHead writes the request header from
 * SystemInfo and Resource fields, and parseXMLHead reads the same tags from a response back into
 * those fields, so values such as the session and transaction id carry from one request to the
 * next. XMLZIP cuts out the bytes between the bBegin and bOver markers and wraps them in bHead and
 * bEnd. The rest loads images, checks digit strings, prints, and defines result codes.
 */
package com.tools;

import com.renneno.XmlReader;
import com.model.Resource;
import com.model.SystemInfo;
import com.model.UserInfo;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * <p>Title: Tools</p>
 * <p>Description: Tools about application</p>
 */
public class Tools
{
    /**
     * create Image
     * @param filename String
     * @return Image
     */
    public static final Image createImage(String filename)
    {
        // Returns null when loading fails; the failure is only printed with the file name, so
        // callers must check for null.
        Image img = null;
        try
        {
            img = Image.createImage(filename);
        }
        catch (Exception ex)
        {
            System.out.println("createImg:"+filename);
        }
        return img;
    }
    
    public static StringBuffer createXMLHead(StringBuffer sb)
    {

    	if(sb==null)
    	{
    	    sb = new StringBuffer();
    	}
    	// Clearing the length lets a caller reuse one buffer, discarding whatever it held. The
    	// InterWBSC element is left open for more content to be appended.
    	sb.setLength(0);

    	sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            sb.append("<InterWBSC>");
            sb.append("<Ver>").append(SystemInfo.protoVersion).append("</Ver>");
            sb.append("<Client>").append(Resource.CLIENTCODE).append("</Client>");
            sb.append("<Session>").append(SystemInfo.wh_sessionid).append("</Session>");
            sb.append("<TransId>").append(SystemInfo.transId).append("</TransId>");
            // A true isTest is written as 0, matching parseXMLHead, which sets isTest when it
            // reads 0.
            sb.append("<TestFlag>").append(Resource.isTest?"0":"1").append("</TestFlag>");
            sb.append("<UVer>").append("01.00").append("</UVer>");
    	return sb;
    }


	/**
	 * Expects the parser to be at the start of tag. For a known header tag it calls next to reach
	 * the text, stores or discards it, and returns true so the caller can move on. Any other tag
	 * returns false for the caller to handle. An IOException also returns true.
	 */
	public static boolean parseXMLHead(XmlReader parser,String tag)
	{
		try{

	        if ("Ver".equals(tag))
	        {
            		parser.next();
            		SystemInfo.protoVersion = parser.getText();
            		System.out.println("Ver="+SystemInfo.protoVersion);
            		return true;

	        }
	        else if ("Client".equals(tag))
	        {
            		parser.next();
            		Resource.CLIENTCODE = parser.getText();
            		System.out.println("CLIENTCODE="+Resource.CLIENTCODE);
            		return true;

	        }
	        else if ("Session".equals(tag))
	        {
            		parser.next();
            		SystemInfo.wh_sessionid = parser.getText();
            		System.out.println("wh_sessionid="+SystemInfo.wh_sessionid);
            		return true;

	        }
	        else if ("TransId".equals(tag))
	        {
            		parser.next();
            		String transid = parser.getText();
            		// When the element has no text, the previous transaction id is kept.
            		if (transid!= null) SystemInfo.transId = transid;
            		System.out.println("UserInfo.transId :"+SystemInfo.transId);
            		return true;

	        }
	        else if ("TestFlag".equals(tag))
	        {
            		parser.next();
            		String testFlag = parser.getText();
            		if(testFlag!=null)
					{
						// Any number other than 0 clears isTest.
						int test = Integer.parseInt(testFlag);
						if (test ==0 ) Resource.isTest = true;
						else Resource.isTest = false;
					}
            		System.out.println("testFlag:"+testFlag);
            		return true;

	        }
	        else if ("UVer".equals(tag))
	        {
            		parser.next();
            		String UVer = parser.getText();
            		System.out.println("UVer:"+UVer);
            		return true;

	        }
	        else if ("Ret".equals(tag))
	        {
            		parser.next();
            		String retcode = parser.getText();
            		System.out.println("Ret:"+retcode);
            		// The numeric return code becomes the status of the UserInfo.initUser()
            		// object.
            		if(retcode!=null)
            			UserInfo.initUser().status = Integer.parseInt(retcode);
            		return true;

	        }
	        else if ("Product".equals(tag)||
                      "Command".equals(tag)||
                      "Mid".equals(tag))
	        {
            		// These tags are stepped over without their values being stored.
            		parser.next();
            	return true;

	        }
     }
       catch(IOException ex) {
	        	 System.out.println("Tools.parseXMLHead err:"+ex);
	        	 return true;
	     }


    	return false;
    }


    //Gzip的头

	private static final byte[] bHead = {
						 0x1f,(byte)0x8b,8,0,0,0,0,0,0,0x0b
						};

	//Gzip的尾
	private static final byte[] bEnd = {
						  (byte)0xfb,(byte)0xf9,0x1c,0x65,0,(byte)0xfa,0,0
						};

	//XML的头
	private static final byte[] bBegin = {'.','x','m','l'};

	//XML的尾
	private static final byte[] bOver =  {'P','K',7,8};

    /**
     * Synchronized on the class because the method is static. no1 is the index just past the first
     * bBegin match, and no2 is the count of bytes from the first bOver match to the end; an
     * unmatched marker leaves 0. Example: 100 bytes with bBegin at 10 and bOver at 90 give no1 =
     * 14 and no2 = 10, so bytes 14 to 89 (76 bytes) become the middle of a 94-byte result. When
     * no1 plus no2 is not below the length, body is returned as given.
     */
    public static synchronized byte[] XMLZIP(byte[] body)
    {
	            try{
				    int no1 = 0; //头的偏移量
				    int no2 = 0;	//尾巴的偏移量
				    loop:for(int i=0;i<body.length;i++){
						//xml头是否存在
						boolean isHave = false;
						for(int j=0;j<bBegin.length;j++){
							if(i+j<body.length){
							   if(body[i+j]==bBegin[j]){
								  if(j == (bBegin.length-1)){
									 no1=i+bBegin.length;
									 isHave =true;
								  }
							   }
								else break;
							} else{
								break;
							}
						}
						if(isHave) break loop;
					}

					// bOver is searched from the start of body, not from after the bBegin match.
					loop1:for(int i=0;i<body.length;i++){
						//xml尾巴是否存在
						boolean isHave = false;
						for(int j=0;j<bOver.length;j++){
							if(i+j<body.length){
							   if(body[i+j]==bOver[j]){
								  if(j == (bOver.length-1)){
									 no2=body.length-i;
									 isHave =true;
								  }
							   }
								else break;
							} else{
								break;
							}
						}
						if(isHave) break loop1;
					}
					if(body.length> (no1+no2)){
						byte[] temp = new byte[body.length-no1-no2];
						System.arraycopy(body,no1,temp,0,body.length-no1-no2);
						body = new byte[temp.length+bHead.length+bEnd.length];
						System.arraycopy(bHead,0,body,0,bHead.length);
						System.arraycopy(temp,0,body,bHead.length,temp.length);
						System.arraycopy(bEnd,0,body,bHead.length+temp.length,bEnd.length);
					}
			  }catch(Exception e){
			  		e.printStackTrace();
			  }
			return body;
    }

	 /**
	  * True only for a non-empty string made entirely of the characters 0 to 9. Null, empty,
	  * signed or spaced input gives false. Length is not limited, so true does not mean the value
	  * fits in an int.
	  */
	 public static boolean isInterge(String str){
		boolean ret = false;
		if(str!=null&&str.length()>0){
			int len = str.length();
			String ch = "";
			boolean is = true;
			for(int i=0;i<len;i++){
				ch = str.substring(i,i+1);
					if(!ch.equals("0")&&!ch.equals("1")&&
						!ch.equals("2")&&!ch.equals("3")&&
						!ch.equals("4")&&!ch.equals("5")&&
						!ch.equals("6")&&!ch.equals("7")&&
						!ch.equals("8")&&!ch.equals("9")){
						is = false;
						break;
					}
			}
			ret = is;
		}
		return ret ;
	}

	public static void Println(String str){
		System.out.println(str);
	}

	/**
	 * The four result codes run consecutively from 100 to 103.
	 */
	public static final int SENDMSM_OK = 100;

	public static final int SENDMSM_ERROR = 101;

	public static final int SENDMSM_CANCEL = 102;

	public static final int SENDMSM_LOSE = 103;
}
