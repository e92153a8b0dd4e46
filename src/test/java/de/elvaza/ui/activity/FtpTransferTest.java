/*
 * Runs the FTP transfer screen against an in-process fake FTP server whose in-memory Unix-like
 * file system has one user home directory. Each transfer test fills the server, port, user and
 * password fields, clicks a button, answers the confirmation with yes, and polls until the final
 * message dialog replaces the question and the progress dialogs. Upload sends export.csv and the
 * export_images folder from the app data directory; download writes import.csv and import_images.
 * Other tests check that fields survive a reopen while the password is stored in another form,
 * that the buttons need server, user and password, and the message for each kind of failure.
 * prepare, dataDir, answer, message, idle, openFromSettings and IMAGE come from the static import
 * of ExportTest.
 */
package de.elvaza.ui.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static de.elvaza.ui.activity.ExportTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import de.elvaza.AppUtils;
import de.elvaza.R;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FtpTransferTest {

    /**
     * Rows, in order: column names, labels, types, an empty separator row, then two records. The
     * second record has an empty cover, so only cover1.png is referenced.
     */
    static final String CSV = "\"title\";\"cover\"\n\"Title\";\"Cover\"\n\"text\";\"image\"\n;\n\"Alpha\";\"cover1.png\"\n\"Beta\";\"\"\n";

    /**
     * The same file system object is handed to the server, so tests add server files and read
     * uploaded bytes directly through it.
     */
    private final UnixFakeFileSystem files = new UnixFakeFileSystem();
    private final FakeFtpServer server = new FakeFtpServer();
    private Context context;

    @Before
    public void startServer() throws Exception {
        context = prepare();
        files.add(new DirectoryEntry("/home/joe"));
        server.setFileSystem(files);
        server.setSystemName("UNIX");
        server.addUserAccount(new UserAccount("joe", "secret", "/home/joe"));
        // Port 0 lets the server bind any free port; the tests read it back with
        // getServerControlPort.
        server.setServerControlPort(0);
        server.start();
        // Polls isStarted for at most 500 × 10 ms = 5 s before the test runs.
        for (int i = 0; i < 500 && !server.isStarted(); i++)
            Thread.sleep(10);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static EditText field(FtpTransfer screen, int id) {
        return screen.findViewById(id);
    }

    static String value(FtpTransfer screen, int id) {
        return field(screen, id).getText().toString();
    }

    /**
     * The directory field and the passive mode box are left as the screen set them.
     */
    static FtpTransfer fill(FtpTransfer screen, int port, String password) {
        field(screen, R.id.ftp_transfer_server_text).setText("127.0.0.1");
        field(screen, R.id.ftp_transfer_port_text).setText(Integer.toString(port));
        field(screen, R.id.ftp_transfer_user_text).setText("joe");
        field(screen, R.id.ftp_transfer_password_text).setText(password);
        return screen;
    }

    static ActivityController<FtpTransfer> openFtp() {
        return openFromSettings(FtpTransfer.class, R.string.prefkey_ftp_transfer);
    }

    /** Clicks an enabled button, answers yes and waits (bounded) for the dialog the transfer ends with. */
    static String transfer(FtpTransfer screen, int button) throws Exception {
        // Precondition: the button is enabled, otherwise the click would start nothing and the
        // wait could only time out.
        assertTrue(screen.findViewById(button).isEnabled());
        screen.findViewById(button).performClick();
        // The confirmation dialog is kept so that the loop below can tell it apart from the dialog
        // that ends the transfer.
        AlertDialog question = answer(BUTTON_POSITIVE);
        long deadline = System.currentTimeMillis() + 60000;
        AlertDialog latest;
        // Waits while the latest dialog is still the question or a progress dialog; each pass
        // sleeps 20 ms and idles the main looper so that posted updates run, and the assertion
        // fails the test after 60 s.
        while ((latest = ShadowAlertDialog.getLatestAlertDialog()) == question || latest instanceof ProgressDialog) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
        // message() gives the text that the callers compare with the finished or error string.
        return message();
    }

    /** The last progress dialog shown: its text and steps done of all. */
    static String lastProgress() {
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among all dialogs shown; at least one must have been
        // shown, as progress is used unchecked.
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog)
                progress = (ProgressDialog) dialog;
        // Formats the message followed by progress/max, for example the upload text followed by "
        // 2/2".
        return shadowOf(progress).getMessage() + " " + progress.getProgress() + "/" + progress.getMax();
    }

    private byte[] remote(String path) throws Exception {
        // Reads the bytes of a server file relative to the user's home directory; the path must
        // name a file entry, not a directory.
        return ((FileEntry) files.getEntry("/home/joe/" + path)).createInputStream().readAllBytes();
    }

    @Test
    public void uploadThenDownloadThroughTheServerFields() throws Exception {
        new File(dataDir(), "export_images").mkdirs();
        new File(dataDir(), "import_images").mkdirs();
        Files.write(new File(dataDir(), "export.csv").toPath(), CSV.getBytes("UTF-8"));
        Files.write(new File(dataDir(), "export_images/cover1.png").toPath(), IMAGE);
        // old.png in import_images and stale.png on the server are there to check that each side's
        // image folder ends up holding only the transferred image.
        Files.write(new File(dataDir(), "import_images/old.png").toPath(), IMAGE);
        files.add(new FileEntry("/home/joe/export_images/stale.png", "x"));

        ActivityController<FtpTransfer> controller = openFtp();
        FtpTransfer screen = fill(controller.get(), server.getServerControlPort(), "secret");
        screen.findViewById(R.id.ftp_transfer_test_connection_button).performClick();
        // The connection test reports success as a toast, not as a dialog.
        assertEquals(screen.getString(R.string.ftp_transfer_test_successful), ShadowToast.getTextOfLatestToast());

        assertEquals(screen.getString(R.string.ftp_transfer_upload_finished), transfer(screen, R.id.ftp_transfer_upload_button));
        // The transfer counts two steps here, and its last progress shows both done.
        assertEquals(screen.getString(R.string.ftp_transfer_progress_upload) + " 2/2", lastProgress());
        // CRLF line ends are turned into LF before the server copy is compared with the local CSV.
        assertEquals(CSV, new String(remote("export.csv"), "UTF-8").replace("\r\n", "\n"));
        assertEquals(List.of("cover1.png"), files.listNames("/home/joe/export_images"));
        assertArrayEquals(IMAGE, remote("export_images/cover1.png"));
        answer(BUTTON_POSITIVE);
        // Confirming the finished dialog finishes the screen.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();

        // No fill is needed: the reopened screen restores the fields saved on destroy.
        screen = openFtp().get();
        assertEquals(screen.getString(R.string.ftp_transfer_download_finished), transfer(screen, R.id.ftp_transfer_download_button));
        assertEquals(screen.getString(R.string.ftp_transfer_progress_download) + " 2/2", lastProgress());
        assertEquals(CSV, new String(Files.readAllBytes(new File(dataDir(), "import.csv").toPath()), "UTF-8"));
        // After the download, import_images holds only cover1.png, so old.png was removed.
        assertArrayEquals(new String[] {"cover1.png"}, new File(dataDir(), "import_images").list());
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(dataDir(), "import_images/cover1.png").toPath()));
    }

    @Test
    public void fieldsAreKeptAndButtonsNeedServerUserAndPassword() {
        ActivityController<FtpTransfer> controller = openFtp();
        // With an empty password, all three buttons below must be disabled; the port value here
        // only needs to survive a reopen.
        FtpTransfer screen = fill(controller.get(), 2121, "");
        field(screen, R.id.ftp_transfer_directory_text).setText("backup");
        ((CheckBox) screen.findViewById(R.id.ftp_transfer_passive_mode_checkbox)).setChecked(false);
        for (int button : new int[] {R.id.ftp_transfer_test_connection_button, R.id.ftp_transfer_upload_button, R.id.ftp_transfer_download_button})
            assertFalse(screen.findViewById(button).isEnabled());
        field(screen, R.id.ftp_transfer_password_text).setText("secret");
        // Entering a password enables the buttons, with server and user already filled.
        assertTrue(screen.findViewById(R.id.ftp_transfer_download_button).isEnabled());
        controller.pause().stop().destroy();

        String stored = AppUtils.getDefaultPreferences(context).getString(screen.getString(R.string.prefkey_ftp_password), "");
        assertFalse(stored.isEmpty());
        // The stored password is not empty and differs from the typed text, so it is not kept as
        // plain text.
        assertNotEquals("secret", stored);
        screen = openFtp().get();
        // After a reopen, every field is restored, the password shown as typed.
        assertEquals("127.0.0.1 2121 backup joe secret", value(screen, R.id.ftp_transfer_server_text) + " "
                + value(screen, R.id.ftp_transfer_port_text) + " " + value(screen, R.id.ftp_transfer_directory_text) + " "
                + value(screen, R.id.ftp_transfer_user_text) + " " + value(screen, R.id.ftp_transfer_password_text));
        assertFalse(((CheckBox) screen.findViewById(R.id.ftp_transfer_passive_mode_checkbox)).isChecked());
        assertTrue(screen.findViewById(R.id.ftp_transfer_upload_button).isEnabled());
    }

    @Test
    public void mistakesGiveTheirMessages() throws Exception {
        new File(dataDir(), "import_images").mkdirs();
        Files.write(new File(dataDir(), "import_images/old.png").toPath(), IMAGE);
        // An empty export.csv makes the upload answer at once with the no-file message, without a
        // confirmation, so transfer() is not used for it.
        new File(dataDir(), "export.csv").createNewFile(); // left by opening the export screen
        FtpTransfer screen = fill(openFtp().get(), server.getServerControlPort(), "secret");
        screen.findViewById(R.id.ftp_transfer_upload_button).performClick();
        assertEquals(screen.getString(R.string.ftp_transfer_no_file_to_upload), message());
        assertEquals(screen.getString(R.string.ftp_transfer_no_file_to_download), transfer(screen, R.id.ftp_transfer_download_button));
        assertTrue(new File(dataDir(), "import_images/old.png").exists());
        // A download with no file on the server leaves the existing local images alone and writes
        // no import.csv.
        assertFalse(new File(dataDir(), "import.csv").exists());
        FileEntry onServer = new FileEntry("/home/joe/export.csv");
        // Write and execute without read: the server file is listed but cannot be read, so the
        // download ends with the transfer error.
        onServer.setPermissionsFromString("-wx-wx-wx");
        files.add(onServer);
        assertEquals(screen.getString(R.string.ftp_transfer_error_while_transfer), transfer(screen, R.id.ftp_transfer_download_button));
        Files.write(new File(dataDir(), "export.csv").toPath(), CSV.getBytes("UTF-8"));
        // Read-only: the upload cannot overwrite the server file and ends with the same error.
        onServer.setPermissionsFromString("r--r--r--");
        assertEquals(screen.getString(R.string.ftp_transfer_error_while_transfer), transfer(screen, R.id.ftp_transfer_upload_button));

        field(screen, R.id.ftp_transfer_password_text).setText("wrong");
        screen.findViewById(R.id.ftp_transfer_test_connection_button).performClick();
        // A wrong password gives a login toast rather than a dialog.
        assertEquals(screen.getString(R.string.ftp_transfer_cant_log_in), ShadowToast.getTextOfLatestToast());
        int closedPort;
        // Binding port 0 and then closing the socket yields a port with no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        field(screen, R.id.ftp_transfer_port_text).setText(Integer.toString(closedPort));
        screen.findViewById(R.id.ftp_transfer_test_connection_button).performClick();
        // An unreachable server is reported in a message dialog, not a toast.
        assertEquals(screen.getString(R.string.ftp_transfer_cant_connect), message());
        // With the network switched off, the connection test toasts that there is no internet
        // connection.
        DetailLookupTest.setNetwork(false);
        screen.findViewById(R.id.ftp_transfer_test_connection_button).performClick();
        assertEquals(screen.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutImagesOnAFreshDevice() throws Exception {
        // Only export.csv is on the server and no local image folders exist; the download must
        // still finish and write the CSV unchanged.
        files.add(new FileEntry("/home/joe/export.csv", CSV));
        FtpTransfer screen = fill(openFtp().get(), server.getServerControlPort(), "secret");
        assertEquals(screen.getString(R.string.ftp_transfer_download_finished), transfer(screen, R.id.ftp_transfer_download_button));
        assertEquals(CSV, new String(Files.readAllBytes(new File(dataDir(), "import.csv").toPath()), "UTF-8"));
    }
}
