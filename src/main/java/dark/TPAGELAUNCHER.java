/*
 * Runs on its own thread and asks the hosting page's script to call launchWebPage with one
 * address, so the caller does not wait on the browser. The work happens once, when the thread is
 * started with start.
 */
package dark;

import netscape.javascript.JSObject;

public class TPAGELAUNCHER extends Thread {
    
    private String       pageToLaunch;
    
    private JSObject     host;


    public TPAGELAUNCHER( JSObject host, String pageToLaunch ) {
        this.host = host;
        this.pageToLaunch = pageToLaunch;
    }

    
    public void run() {
        try {
            this.host.eval( "launchWebPage( '" + escapeForScript( pageToLaunch ) + "' );" );
            // The host is only released after a successful call; on an exception it is kept.
            this.host = null;
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    // Keeps the page address inside the single-quoted script string literal
    private static String escapeForScript( String s ) {
        if( s == null )
            return null;

        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; for example O'Hare becomes O\'Hare.
        return s.replace( "\\", "\\\\" ).replace( "'", "\\'" ).replace( "\n", "\\n" ).replace( "\r", "\\r" );
    }
}
