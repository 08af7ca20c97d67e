/*
 * BeforeLast places the switch second to last among the buttons.
 */
package tiny.lib.misc.menu;

/**
 * Where the action bar puts its switch among the buttons.
 */
public enum SwitchPosition {
    First, BeforeLast, Last
}
