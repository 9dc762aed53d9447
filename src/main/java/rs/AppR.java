/*
 * Holds integer resource identifiers as constants, grouped by resource type in nested classes.
 */
package rs;

public final class AppR
{
public static final class drawable
{
public static final int icon=0x7f020054;
}

/**
 * Left empty, as is layout, so no view or layout identifiers exist here.
 */
public static final class id
{
}

public static final class layout
{
}

public static final class string
{
public static final int app_name=0x7f05005c;
public static final int dlg_cancel=0x7f05007b;
public static final int dlg_exit_title=0x7f05007c;
public static final int dlg_ok=0x7f05007d;
public static final int shortcut_created=0x7f050087;
public static final int tip_waiting=0x7f050088;
}
}
