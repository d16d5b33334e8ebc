/*
 * Runs one file operation chosen by the browser's mode. Mode 2 copies input to output, mode 3
 * moves the browser's current node to output, and mode 1 resets the mode and deletes input.
 * Afterwards the mode goes back to 0 and the tip is restored. On an exception, a dialog shows the
 * exception's message, or its toString when it has no message.
 */
package unnamed;

/**
 * 执行本地文件操作的线程
 */
final class SyncTask implements Runnable {
	
	private final PathNode input; //输入
	
	private final PathNode output; //输出
	
	private LocalFileBrowser owner; //此线程所属的文件管理器
	
	SyncTask(final LocalFileBrowser browser, final PathNode input2, final PathNode output2) {
		owner = browser;
		
		input = input2;
		output = output2;
	}

	public final void run() {
		try {
			if(LocalFileBrowser.getMode(owner) == 2) { //复制

				FileManager.copy(input, output);

			}else if(LocalFileBrowser.getMode(owner) == 3) { //移动

				FileManager.move(LocalFileBrowser.getCurrent(owner), output);
				
			}else if(LocalFileBrowser.getMode(owner) == 1) { //删除本地文件

				LocalFileBrowser.resetMode(owner, (byte) 0);
				FileManager.delete(input);
			}
			LocalFileBrowser.popToMode(owner, (byte) 0);
		}catch (Exception e) {
			LocalFileBrowser.popToMode(owner, (byte) 0);
			LocalFileBrowser.restoreTip(owner);
			if(e.getMessage() == null) {
				LocalFileBrowser.getMainForm(owner).loadingIndicator = LocalFileBrowser.showDialog(LocalFileBrowser.getMainForm(owner), e.toString(),
					(byte) 1);
			}else{
				LocalFileBrowser.getMainForm(owner).loadingIndicator = LocalFileBrowser.showDialog(LocalFileBrowser.getMainForm(owner), e.getMessage(),
						(byte) 1);
			}
		}
		// This runs after both the normal path and the catch block, so after a failure the tip is
		// restored twice.
		LocalFileBrowser.restoreTip(owner);
	}
	
}
