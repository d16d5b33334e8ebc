/*
 * Drives periodic redraws for a FileBrowser. start registers the ticker with ViewRefresher, each
 * tick asks the owner's main form to refresh its view, and stop only clears the running flag.
 */
package unnamed;

class Ticker implements Tickable {
	
	boolean running;
	private int tickCount;
	private final FileBrowser owner;
	
	public Ticker(FileBrowser o) {
		owner = o;
		running = true;
		
	}
	
	public void start() {
		running = true;
		ViewRefresher.addView(this);
	}
	
	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		
	}

	public void tick() {			
				
		tickCount++;
				
		FileBrowser.getMainForm(owner).refreshView();
		
	}
	
}
