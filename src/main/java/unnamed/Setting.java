/*
 * Plain data holder for a kind, label, rank and size, where kind starts at -1.
 */
package unnamed;

public class Setting {
    public int kind = -1;
    public String label = null;
    public int rank = 0;
    public int size = 0;
}
