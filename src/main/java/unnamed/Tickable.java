package unnamed;

/* Tickable interface
 * Views implementing this interface will receive 'tick()' callback through ViewRefresher
 * Used in:  ViewRefresher
 * */
public interface Tickable {
	boolean isRunning(); // check to see if timer is running
	void setRunning(boolean b);
	void tick();
}
