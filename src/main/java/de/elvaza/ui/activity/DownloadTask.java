/*
 * Downloads the exported data file and its image folder from an FTP server into the import
 * locations, updating a ProgressDialog and ending with a message or error on the transfer
 * activity. doInBackground connects, logs in with the activity's user and password fields and
 * checks that the data file is listed. It then replaces the local import images with the server's
 * and fetches the data file. The result is null on success or an error string, which showResult
 * routes to the finished dialog or to showError.
 */
package de.elvaza.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import de.elvaza.AppUtils;
import de.elvaza.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

class DownloadTask extends AsyncTask<ProgressDialog, Integer, String> {

    private ProgressDialog progressDialog;

    final FtpTransfer transfer;

    DownloadTask(FtpTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    protected String doInBackground(ProgressDialog... progress) {
        String message = null;
        if (progress != null && progress[0] != null) {
            transfer.tracker.trackEvent("ftp_transfer", "ftp_download", transfer.getLocalClassName(), 0);
            progressDialog = progress[0];
            Integer progressCount;
            Integer transfered;
            FTPClient ftp = new FTPClient();
            FTPFile[] images;
            FileOutputStream out = null;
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
                    FTPFile[] files = ftp.listFiles();
                    boolean dataFileFound = false;
                    for (FTPFile file : files) {
                        if (file.getName()
                                .equals(transfer.exportFile.getName())) {
                            dataFileFound = true;
                            break;
                        }
                    }
                    // A missing data file stops the download before the local images are deleted,
                    // so the current import stays intact.
                    if (!dataFileFound) {
                        message = transfer.getString(R.string.ftp_transfer_no_file_to_download);
                    } else {
                        // delete current imported images
                        if (transfer.importImagesDir.exists()) {
                            // Existing imported images are removed before the server's are
                            // fetched, so images no longer on the server do not remain locally.
                            AppUtils.deleteRecursively(transfer.importImagesDir);
                        }
                        // Retrieve file images
                        transfered = 1;
                        progressCount = 1;
                        // Images are fetched only when changing into the server folder named like
                        // the export images directory succeeds and that folder lists at least one
                        // entry.
                        if (ftp.changeWorkingDirectory(transfer.exportImagesDir.getName()) && (images = ftp.listFiles()) != null && images.length > 0) {
                            transfer.importImagesDir.mkdirs();
                            // Set transfer type to binary
                            ftp.setFileType(FTP.BINARY_FILE_TYPE);
                            // determine the number of progress steps
                            // calculate total transfer work
                            for (int i = 0; i < images.length; i++) {
                                if (images[i].isFile()) {
                                    progressCount++;
                                }
                            }
                            // download the images
                            for (int i = 0; i < images.length; i++) {
                                if (images[i].isFile()) {
                                    // A name whose canonical path falls outside the import images
                                    // directory gets a null target and is skipped, though it still
                                    // advances the progress.
                                    File target = importTarget(images[i].getName());
                                    if (target != null) {
                                        out = new FileOutputStream(target);
                                        // A failed file sets the error message but the loop goes
                                        // on, so the remaining images are still tried.
                                        if (!ftp.retrieveFile(images[i].getName(), out)) {
                                            message = transfer.getString(R.string.ftp_transfer_error_while_transfer);
                                        }
                                        out.close();
                                    }
                                    publishProgress(progressCount, transfered++);
                                }
                            }
                            // Returns to the parent folder so the data file is fetched from the
                            // directory whose listing contained it.
                            ftp.changeToParentDirectory();
                        }
                        // Retrieve file data; its folder may not exist yet on a new device
                        transfer.importFile.getParentFile().mkdirs();
                        out = new FileOutputStream(transfer.importFile);
                        // The data file uses the ASCII type, while the images before it used binary.
                        ftp.setFileType(FTP.ASCII_FILE_TYPE);
                        if (!ftp.retrieveFile(transfer.exportFile.getName(), out)) {
                            message = transfer.getString(R.string.ftp_transfer_error_while_transfer);
                        }
                        out.close();
                        publishProgress(progressCount, transfered++);
                    }
                    ftp.logout();
                }
            } catch (Exception ftpE) {
                // Any exception, from the connection or from the local streams, becomes the
                // generic transfer error.
                message = transfer.getString(R.string.ftp_transfer_error_while_transfer);
            } finally {
                // Errors from disconnecting or closing are swallowed so they cannot replace the
                // message already chosen.
                try {
                    ftp.disconnect();
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return message;
    }

    /**
     * Resolves a server-given name inside importImagesDir; a name such as ../x resolves outside
     * the base path and yields null. The trailing separator keeps a sibling folder whose name
     * starts with the same text from matching.
     */
    private File importTarget(String name) throws IOException {
        File target = new File(transfer.importImagesDir, name);
        String base = transfer.importImagesDir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base) ? target : null;
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void showResult(String result) {
        progressDialog.dismiss();
        if (result == null) {
            transfer.showMessageDialog(transfer.getString(R.string.ftp_transfer_download_finished), true);
        } else {
            transfer.showError(result);
        }
    }

    protected void onProgressUpdate(Integer... progress) {
        // progress[0] becomes the maximum and progress[1] the current step.
        if (progress == null || (progress[0] != null && progress[1] != null)) {
            progressDialog.setMax(progress[0]);
            progressDialog.setProgress(progress[1]);
        }
    }

}
