/*
 * Declares two queries a runner answers: its output prefix and whether its player prints.
 */
package robovm;

public interface UnitRunner {
    public String getPrintPrefix();
    public boolean doesThisPlayerPrint();
}
