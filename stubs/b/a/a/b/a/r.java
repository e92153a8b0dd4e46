/*
 * Stand-in for the FTP client library's reply codes under their packed name: hands on to
 * commons-net's FTPReply.
 */
package b.a.a.b.a;

import org.apache.commons.net.ftp.FTPReply;

public class r {

    /** Whether a reply code is a positive completion. */
    public static boolean b(int reply) {
        return FTPReply.isPositiveCompletion(reply);
    }
}
