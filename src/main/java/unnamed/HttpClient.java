package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * http客户端组件
 */
public final class HttpClient {
	public synchronized static byte[] post(String ip, String path, byte[] input) {
		byte[] result = null;
		DataInputStream inputStream = null;
		ByteArrayOutputStream buffer = null;
		HttpConnection connection = null;
		OutputStream outputStream = null;
		try {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("http://" + ip + "/" + path);
			String url = sBuffer.toString();
			ResourceTools.log("网络连接地址 : " + url + "\n");
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			if (connection != null) {
                connection.setRequestProperty("Content-Type","text/xml");
				connection.setRequestMethod(HttpConnection.POST); // POST远程调用方式
				// Content-Length matches the bytes written below, and is 0 when input is null.
				connection.setRequestProperty("Content-Length", Integer.toString((input != null) ? input.length : 0));
				connection.setRequestProperty("Connection", "Close");
				outputStream = connection.openOutputStream();
				if (input != null) {
					outputStream.write(input); // 输出到服务端
				}

				inputStream = connection.openDataInputStream();

				buffer = new ByteArrayOutputStream();
				// 获得从服务端返回的响应信息
				byte[] temp = null;
				// getLength returns -1 when the server sends no length, which, like 0, takes the
				// read-until-end branch.
				int len = (int) connection.getLength();
				if (len > 0) {
					// 对于指定了字节数的,比如说图片,
					// 按实际到达的数据分块读取
					byte[] chunk = new byte[Math.min(len, 1024)];
					int remaining = len;
					while (remaining > 0) {
						// read may return fewer bytes than asked, so remaining counts down by what
						// actually arrived; a premature end of stream throws and the method
						// returns null.
						int n = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
						if (n < 0) {
							throw new EOFException();
						}
						buffer.write(chunk, 0, n);
						remaining -= n;
					}
				} else {
					// 对于无法知道长度的,如JSP,则通过中转器
					// 进行数据的接收
					int size = 56;
					temp = new byte[size];
					int ch;
					int count = 0;
					while ((ch = inputStream.read()) != -1) {
						temp[count] = (byte) ch;
						count++;
						// Growing as soon as the array fills keeps temp[count] in range for the
						// next byte: 56 bytes grow it to 112, then 112 bytes grow it to 224.
						if (count == size) {
							// 扩容
							size = size + size;
							// 缓存数组
							byte[] buffer2 = new byte[size];
							// 从新设置为新的缓存数组
							System.arraycopy(temp, 0, buffer2, 0, count);
							temp = buffer2;
						}
					}
					// Only the bytes actually read from the grown array are written to the
					// result.
					buffer.write(temp, 0, count);
				}
				result = buffer.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
