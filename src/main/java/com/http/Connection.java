/*
 * Sends a byte body as an HTTP POST and returns the whole response body, or null on failure. The
 * first doPost opens a connection through getConnection, stores it in the static conn and passes
 * it to the second doPost. getConnection goes either straight to the host or through a fixed proxy
 * address, with the host then carried in a header. The second doPost sets the headers, writes the
 * body through the out field and calls exe to read the reply. In its finally block exe closes the
 * input and buffer, and then, through closeOutAndConnection, the output stream and the connection,
 * so each connection serves one request.
 */
package com.http;

import com.lorritra.TheCanvas;
import com.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class Connection
{
	/**
	 * Kept as a field so closeOutAndConnection can close it after exe has read the reply or after
	 * a failed write.
	 */
	private OutputStream out = null;

	public boolean isCheckHead = true;

	public synchronized byte[] doPost(String host, String path, boolean isProxy, byte[] b)
	{
		byte[] by = null;

		// The opened connection also lands in the static conn shared by every instance; when
		// opening fails it is null and no post is made.
		conn = getConnection(host, path,isProxy);
		if (conn != null)
		{
			by = doPost(b, conn);
		}

		return by;
	}

	/**
	 * Last connection opened by getConnection, reset to null when opening throws.
	 */
	public static HttpConnection conn = null;

	public static HttpConnection getConnection(String host, String path,
			boolean isProxy)
	{

		String iHost = host;
		try
		{
			StringBuffer tmp = new StringBuffer(64);		
			tmp.append("http://10.0.0.172:80/").append(path);
			String proxyUrl = tmp.toString();
			tmp = new StringBuffer(64);		
			tmp.append("http://").append(iHost).append("/").append(path);			
			String httpUrl = tmp.toString();
			
			Tools.Println("实际网络连接地址 : " + (isProxy ? proxyUrl : httpUrl) + "\n");
			TheCanvas.addTestInfo("实际网络连接地址 : " + (isProxy ? proxyUrl : httpUrl) + "\n");			

			// The third argument asks the platform to throw on timeouts instead of blocking
			// indefinitely.
			conn = (HttpConnection) Connector.open(isProxy ? proxyUrl : httpUrl,
					Connector.READ_WRITE, true);
			

			if (isProxy)
			{
				// Through the gateway the real host goes in this header
				conn.setRequestProperty("X-Online-Host", iHost);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Any failure, including an unsupported URL, is reported to the caller as a null
			// connection.
			conn = null;
		}

		return conn;
	}


	public static String mobileCode = "";

	public synchronized byte[] doPost(byte[] b, HttpConnection conn)
	{
		byte msg[] = null;
		try
		{
			if (conn == null)
				return null;
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Connection", "Close");
			// With a null body the declared length is 0 and nothing is written below.
			conn.setRequestProperty("Content-Length", Integer
					.toString(b != null ? b.length : 0));

			conn.setRequestProperty("x-up-calling-line-id", "00000000000");	
			conn.setRequestProperty("x-up-bear-type", "WCDMA");

			// Held in the field rather than a local so the shared close routine can reach it.
			out = ((OutputConnection) conn).openOutputStream();
			if (b != null)
				out.write(b);

			// exe closes the streams and the connection itself, so the success path needs no close
			// here.
			msg = exe(conn);

			return msg;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// On a failed write the request is abandoned and the method falls through to return
			// null.
			closeOutAndConnection(conn);
		}

		return null;
	}

	private synchronized byte[] exe(HttpConnection conn)
	{
		DataInputStream in = null;
		ByteArrayOutputStream bos = null;
		byte[] body = null;

		try
		{
			// Requesting a header moves the connection to the connected state, so the request is
			// sent and the reply headers are read before the input stream is opened.
			String type = conn.getHeaderField("Content-Type");
			System.out.println("exe type = " + type);
			System.out.println("准备打开输入流");
			in = ((InputConnection) conn).openDataInputStream();
			bos = new ByteArrayOutputStream();

			// getLength gives -1 when the server sends no length, which takes the growing-buffer
			// branch.
			int len = (int) ((ContentConnection) conn).getLength();
			System.out.println("conn.getLength()=" + len);
			if (len <= 0)
			{
				// Unknown length: read byte by byte, doubling the buffer when full
				int per = 56;
				// Example: a 130-byte reply without a length grows the buffer from 56 to 112 at
				// byte 56, then to 224 at byte 112, and only the first 130 bytes go to bos.
				byte[] bytes = new byte[per];
				int inByte;
				int pos = 0;
				while ((inByte = in.read()) != -1)
				{
					bytes[pos] = (byte) inByte;
					pos++;
					if (pos == per)
					{
						per += per;
						byte[] tmpBytes = new byte[per];
						System.arraycopy(bytes, 0, tmpBytes, 0, pos);
						bytes = tmpBytes;
					}
				}
				bos.write(bytes, 0, pos);
			}
			else
			{
				byte[] bytes = new byte[len];
				in.readFully(bytes);
				bos.write(bytes);
			}
			// If reading throws, body stays null and null is returned after cleanup.
			body = bos.toByteArray();
		}
		catch (Exception ex)
		{
			System.out.println("exeer " + ex);
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
					in = null;
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}

			try
			{
				if (bos != null)
				{
					bos.close();
					bos = null;
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}

			// Runs whether or not reading succeeded, so the connection cannot be reused after one
			// reply.
			closeOutAndConnection(conn);
		}
		return body;
	}

	/**
	 * Closes the out stream opened by doPost and the connection; errors are only printed.
	 */
	private void closeOutAndConnection(HttpConnection conn)
	{
		try
		{
			if (out != null)
			{
				out.close();
				out = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			if (conn != null)
			{
				conn.close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
