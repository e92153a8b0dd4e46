/*
 * Stand-in for the FTP client library under its packed name: hands every call on to
 * commons-net's FTPClient.
 */
package b.a.a.b.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class c {

    private final FTPClient client = new FTPClient();

    /** Connect timeout in milliseconds. */
    public void b(int timeout) {
        client.setConnectTimeout(timeout);
    }

    public void a(String host, int port) throws IOException {
        client.connect(host, port);
    }

    public void a(String host) throws IOException {
        client.connect(host);
    }

    /** The last reply code. */
    public int k() {
        return client.getReplyCode();
    }

    public boolean d(String user, String password) throws IOException {
        return client.login(user, password);
    }

    public boolean v() throws IOException {
        return client.logout();
    }

    public void b() throws IOException {
        client.disconnect();
    }

    /** Enters local passive mode. */
    public void y() {
        client.enterLocalPassiveMode();
    }

    /** Passive mode behind NAT: a private address in a passive reply is taken as the server's. */
    public void x() {
        client.setPassiveNatWorkaroundStrategy(new FTPClient.NatServerResolverImpl(client));
    }

    /** File type: 0 ASCII, 2 binary. */
    public boolean f(int type) throws IOException {
        return client.setFileType(type);
    }

    /** Stores a file. */
    public boolean a(String remote, InputStream in) throws IOException {
        return client.storeFile(remote, in);
    }

    /** Retrieves a file. */
    public boolean a(String remote, OutputStream out) throws IOException {
        return client.retrieveFile(remote, out);
    }

    /** Changes the working directory. */
    public boolean k(String dir) throws IOException {
        return client.changeWorkingDirectory(dir);
    }

    /** Makes a directory. */
    public boolean n(String dir) throws IOException {
        return client.makeDirectory(dir);
    }

    /** Lists the files of the working directory. */
    public i[] B() throws IOException {
        FTPFile[] files = client.listFiles();
        i[] result = new i[files.length];
        for (int n = 0; n < files.length; n++) {
            result[n] = new i(files[n]);
        }
        return result;
    }

    /** Deletes a file. */
    public boolean m(String name) throws IOException {
        return client.deleteFile(name);
    }

    /** Changes to the parent directory. */
    public boolean w() throws IOException {
        return client.changeToParentDirectory();
    }
}
