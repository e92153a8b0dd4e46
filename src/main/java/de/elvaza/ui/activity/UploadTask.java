/*
 * Uploads the export data file and the plain files of the export images directory to an FTP
 * server, reporting progress on a ProgressDialog. It connects, logs in with the activity's user
 * and password fields and sends the data file to the server's current directory. It then replaces
 * the contents of the server's image folder. The result is null on success or an error string, and
 * showResult turns it into a finished message or an error.
 */
package de.elvaza.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import de.elvaza.R;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

class UploadTask extends AsyncTask<ProgressDialog, Integer, String> {

    private ProgressDialog progressDialog;

    final FtpTransfer      transfer;

    UploadTask(FtpTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    protected String doInBackground(ProgressDialog... progress) {
        String message = null;
        if (progress != null && progress[0] != null) {
            transfer.tracker.trackEvent("ftp_transfer", "ftp_upload", transfer.getLocalClassName(), 0);
            progressDialog = progress[0];
            Integer progressCount;
            FTPClient ftp = new FTPClient();
            FileInputStream in = null;
            try {
                if (!transfer.connectToServer(ftp)) {
                    message = transfer.getString(R.string.ftp_transfer_bad_replycode);
                } else if (!ftp.login(transfer.userText.getText()
                        .toString(), transfer.passwordText.getText()
                        .toString())) {
                    message = transfer.getString(R.string.ftp_transfer_cant_log_in);
                } else {
                    if (transfer.passiveModeCheckBox.isChecked()) {
                        ftp.enterLocalPassiveMode();
                        ftp.setPassiveNatWorkaroundStrategy(new FTPClient.NatServerResolverImpl(ftp));
                    }
                    // progressCount starts at 1 for the data file and gains one per non-directory
                    // entry. With 3 images the maximum is 4: the data file publishes step 1 and
                    // the images publish steps 2 to 4.
                    progressCount = 1;
                    // listFiles returns null when the directory is missing or unreadable, and then
                    // only the data file is sent.
                    File[] images = transfer.exportImagesDir.listFiles();
                    if (images != null && images.length > 0) {
                        for (int i = 0; i < images.length; i++) {
                            if (!images[i].isDirectory()) {
                                progressCount++;
                            }
                        }
                    }
                    // Send file data
                    ftp.setFileType(FTP.ASCII_FILE_TYPE);
                    in = new FileInputStream(transfer.exportFile);
                    // A failed store sets the message but does not stop the images from being
                    // sent.
                    if (!ftp.storeFile(transfer.exportFile.getName(), in)) {
                        message = transfer.getString(R.string.ftp_transfer_error_while_transfer);
                    }
                    in.close();
                    publishProgress(progressCount, 1);
                    if (images != null && images.length > 0) {
                        // check gallery folder
                        if (!ftp.changeWorkingDirectory(transfer.exportImagesDir.getName())) {
                            ftp.makeDirectory(transfer.exportImagesDir.getName());
                            ftp.changeWorkingDirectory(transfer.exportImagesDir.getName());
                        } else {
                            FTPFile[] files = ftp.listFiles();
                            for (FTPFile file : files) {
                                // An existing server folder has its plain files removed
                                // first, so files deleted locally do not remain on the server.
                                if (file.isFile()) {
                                    ftp.deleteFile(file.getName());
                                }
                            }
                        }
                        // Set transfer type to binary
                        ftp.setFileType(FTP.BINARY_FILE_TYPE);
                        // Image steps start at 2 because step 1 was the data file.
                        int transfered = 2;
                        for (File image : images) {
                            if (!image.isDirectory()) {
                                in = new FileInputStream(image);
                                if (!ftp.storeFile(image.getName(), in)) {
                                    message = transfer.getString(R.string.ftp_transfer_error_while_transfer);
                                }
                                in.close();
                                publishProgress(progressCount, transfered++);
                            }
                        }
                    }
                    ftp.logout();
                }
            } catch (Exception ftpE) {
                // Any exception, such as a missing export file or a dropped connection, becomes
                // the generic transfer error.
                message = transfer.getString(R.string.ftp_transfer_error_while_transfer);
            } finally {
                // Cleanup errors are swallowed so the message already chosen is returned.
                try {
                    ftp.disconnect();
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return message;
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void showResult(String result) {
        // Dismisses the dialog before showing the outcome; this runs on the UI thread.
        progressDialog.dismiss();
        if (result == null) {
            transfer.showMessageDialog(transfer.getString(R.string.ftp_transfer_upload_finished), true);
        } else {
            transfer.showError(result);
        }
    }

    protected void onProgressUpdate(Integer... progress) {
        // progress[0] sets the maximum and progress[1] the current step.
        if (progress == null || (progress[0] != null && progress[1] != null)) {
            progressDialog.setMax(progress[0]);
            progressDialog.setProgress(progress[1]);
        }
    }

}
