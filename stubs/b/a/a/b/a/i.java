/*
 * Stand-in for the FTP client library's file entry under its packed name: hands on to
 * commons-net's FTPFile.
 */
package b.a.a.b.a;

import org.apache.commons.net.ftp.FTPFile;

public class i {

    private final FTPFile file;

    i(FTPFile file) {
        this.file = file;
    }

    /** Whether it is a file. */
    public boolean c() {
        return file.isFile();
    }

    /** The name. */
    public String d() {
        return file.getName();
    }
}
