/*
 * Downloads one image through the MIDP Generic Connection Framework and calls back every
 * registered listener with the result. createImage sets the status, fetches and decodes the stream
 * in getImage, and notifies listeners. On success it registers the holder in ImageBuffer, where
 * holders for the same url are merged. The listener Vector is shared by reference with ImageBuffer
 * and ImageLoaderManager, which append to it directly.
 */
package com.image;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

public class ImageHolder {

	public String url = "";	//url
	public Image img;	//图片图像
	
	private Vector handleVect = new Vector();	//所有监听图片人的
	
	//状态
	public byte status = STATU_INIT;	//0为准备状态，1为下载中,2为下载完成
	public final static byte STATU_INIT = 0;
	public final static byte STATU_LOADING = 1;
	public final static byte STATU_LOADED = 2;
	public final static byte STATU_REMOVED = 3;
	
	/**
	 * 创建一个图片，并且放入缓冲
	 */
	public boolean createImage(){
		try{

			System.out.println("准备下载图片: url="+url);
			status = STATU_LOADING;
			img = getImage(url);
			
		}catch(IOException e){
			//网络已中断
				e.printStackTrace();
		}catch(Exception e){
				e.printStackTrace();
		}
			System.out.println("下载图片成功准备通知监听器");
		// Status becomes LOADED after a failure too, so only a null img tells a failure apart from
		// a success.
		status = STATU_LOADED;
		// Listeners run before the holder is added to ImageBuffer, so any listener that removes
		// itself here finds no buffer entry for this holder yet.
		noticeListenners(img);
		//如果已加载到数据，就加入缓冲
		if(img!=null){
			ImageBuffer.addHolder(this);
			return true;
		}
		
		return false;
	}
	
	/**
	 * 返回状态
	 */
	public byte getStatus(){
		return this.status;
	}
	
	/**
	 * 添加一个监听
	 * @param impl
	 */
	public void addListenner(ImageHandleImpl impl){
		handleVect.addElement(impl);
	}
	
	public void addListenners(Vector listenners){
		if(listenners==null||listenners.size()<1){
			return ;
		}
		for (int c = 0; c < listenners.size(); c++) {
			this.handleVect.addElement(listenners.elementAt(c));
		}
	}
	
	/**
	 * 删除一个监听
	 * @param impl
	 */
	public void removeListenner(ImageHandleImpl impl){
		handleVect.removeElement(impl);
	}
	
	/**
	 * 删除所有监听器
	 */
	public void removeAllListenner(){
		handleVect.removeAllElements();
	}
	
	/**
	 * 返回所有监听的vector
	 */
	public Vector getListenners(){
		// This returns the live Vector, not a copy, so changes made by callers affect this holder.
		return this.handleVect;
	}
	
	/**
	 * 通知所有监听器
	 *
	 */
	public void noticeListenners(Image img){
		System.out.println("监听器数量:"+handleVect.size());
		for (int c = 0; c < handleVect.size(); c++) {
			ImageHandleImpl impl = (ImageHandleImpl) handleVect.elementAt(c);
			if(img!=null){
				System.out.println("准备回调图片监听者(下载成功)");
				impl.ImageAction(this, img);
			}else{
				System.out.println("准备回调图片监听者(下载失败)");
				// On failure the url is passed as the id, with an empty message.
				impl.ImageLoadError(url, "");
			}
		}
	}
	
	/**
	 * 下载图片
	 * @param url
	 */
	private Image getImage(String url) throws IOException{
		///////// 打开连接 /////////////////
		ContentConnection response = (ContentConnection) Connector.open(url);
		/////// 获取输入流 ///////////////
		DataInputStream dis;
		try{
			dis = ((InputConnection) response).openDataInputStream();
		}catch(IOException e){
			((Connection) response).close();
			// The connection is closed before rethrowing. createImage catches the exception and
			// reports the failure to listeners.
			throw e;
		}
		
		Image image = null;
		try{
			image = Image.createImage(dis);
		}catch(Exception e){
			// A decode error only leaves image null. The finally block closes the stream and the
			// connection in every case.
			System.out.println("CreateImage Err:"+e);
		}finally{
			if(dis!=null){
				dis.close();
			}
			if(response!=null){
				((Connection) response).close();
			}
		}
		return (image == null) ? null : image;
	}
	
}
