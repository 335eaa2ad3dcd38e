/*
 * Shows the selected content's image, title and description, downloads its file, and then turns
 * the download button into an import button. A click checks network and VPN, then the premium
 * rules in handleDownloadClick, then storage permission, and startDownload then decrypts the
 * entry's URL and runs DownloadTask. On Android R and later the task enqueues the file with the
 * system DownloadManager and a broadcast receiver finishes the job. On older versions the task
 * streams the file itself and onPostExecute finishes. Both paths save under the public Download
 * folder and keep the saved name in fileName for importContent.
 */
package app.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import info.matalascanas.ninja.addon.companion.R;
import info.matalascanas.ninja.addon.companion.datamodel.MyContentFormat;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.crypto.AesDecryptor;
import app.util.AppUtils;

public class DownloadFragment extends Fragment {
    private MainActivity mainActivity;
    private View vRoot;

    /**
     * Starts as the download trigger and is rewired to call importContent once a download
     * succeeds.
     */
    private Button buttonDownload;
    private Button buttonMoreMods;

    /**
     * Built in onCreateView, shown in onPreExecute, and dismissed by whichever path ends the
     * download.
     */
    private ProgressDialog progressDialog;


    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires; a grant starts the download, while a denial only shows a
     * toast.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new ActivityResultCallback<Boolean>() {
                        @Override
                        public void onActivityResult(Boolean isGranted) {
                            if (isGranted) {
                                Log.e("TAG", "onActivityResult: PERMISSION GRANTED");

                                startDownload();

                            } else {
                                Log.e("TAG", "onActivityResult: PERMISSION DENIED");
                                Toast.makeText(mainActivity, mainActivity.getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


    /**
     * The dialog can't be dismissed; its retry button checks network and VPN again and either
     * resumes handleDownloadClick or shows this dialog again, so it repeats until the device is
     * online without a VPN.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(mainActivity.getString(R.string.no_internet_connection_title)).setMessage(mainActivity.getString(R.string.no_internet_conecttion_message)).setCancelable(false).setPositiveButton(mainActivity.getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (AppUtils.isNetworkConnected(mainActivity) && !AppUtils.isVpnActive()) {
                        handleDownloadClick();
                    } else {
                        showNoInternetDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void requestStoragePermission() {
        try {
            // Runtime permission requests only apply above LOLLIPOP_MR1; older versions grant the
            // permission at install time, so the download starts directly.
            if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            } else {
                startDownload();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startDownload() {
        try {
            // Offline or on a VPN this returns without any message; the click handlers show the
            // blocking dialog themselves before reaching here.
            if (!AppUtils.isNetworkConnected(mainActivity) || AppUtils.isVpnActive()) {
                return;
            }
            String encryptedUrl = mainActivity.selectedContent.getDownloadUrl();
            DownloadTask downloadTask = new DownloadTask();
            // The stored download URL is encrypted; mainActivity.decryptor turns it back into the
            // plain URL that the task receives.
            String downloadUrl = mainActivity.decryptor.decryptToString(encryptedUrl);
            downloadTask.execute(downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets mainActivity before onCreateView, so the permission callback and dialogs have it
        // from the start.
        this.mainActivity = (MainActivity) activity;
    }


    /**
     * One download per instance, since an AsyncTask can run only once: onPreExecute takes a wake
     * lock and shows the dialog, doInBackground downloads, and onPostExecute releases the lock.
     * fileName is shared between the download step, the receiver and importContent, which uses it
     * as the path to import.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        private PowerManager.WakeLock mWakeLock;
        /**
         * On the R+ path it holds only the last URL segment until the receiver prefixes the
         * Download folder path; on older versions it is set to the full path after the copy
         * finishes.
         */
        private String fileName;
        /**
         * Stays -1 until DownloadManager.enqueue returns an id; the receiver ignores broadcasts
         * that carry any other id.
         */
        private long downloadId = -1;


        /**
         * dirName is appended to dirPath as given, so exactly one of them should supply the
         * separator; mkdirs creates any missing parents, and its result is ignored.
         */
        private void createDirectory(String dirName, String dirPath) {
            File file = new File(dirPath + dirName);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }


        /**
         * Registered in doInBackground on the R+ path only. It acts just on the broadcast whose id
         * matches downloadId, unregisters itself at once so later broadcasts don't reach it, and
         * then reads the status row.
         */
        BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                mainActivity.unregisterReceiver(this);
                Cursor cursor = ((DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
                // Success needs both a row for this id and STATUS_SUCCESSFUL; a missing row counts
                // as failure.
                boolean downloaded = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                cursor.close();
                if (!downloaded) {
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.download_error), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    return;
                }
                String pathFile = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Turns the bare name into an absolute path, e.g. pack.zip becomes
                // <storage>/Download/pack.zip, which is where setDestinationInExternalPublicDir
                // saved it.
                fileName = pathFile + "/Download/" + fileName;

                // Repeats onPostExecute's success branch, which on R+ skips this work because the
                // download is still running when the task returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.content_downloaded), Toast.LENGTH_SHORT).show();
                    buttonDownload.setText(mainActivity.getString(R.string.import_addon));

                    buttonDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Import the content to Minecraft
                                importContent();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    progressDialog.dismiss();
                }
            }
        };

        @Override
        protected String doInBackground(String... sUrl) {
            // On R+ the file goes through DownloadManager and this method returns as soon as the
            // request is queued, with null on success; the outcome is handled by downloadReceiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(sUrl[0]));
                    request.addRequestHeader("Accept", "application/*");
                    // The name is the text after the last slash, e.g. a/b/pack.zip gives pack.zip.
                    String[] listFileName = sUrl[0].split("/");
                    String fileName = listFileName[listFileName.length - 1];

                    // Downloaded the file
                    this.fileName = fileName;

                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    // Registered before enqueue, so the receiver is in place before any completion
                    // broadcast for this download can be sent.
                    mainActivity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    downloadId = ((DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

                } catch (Exception e) {
                    // Any failure becomes a non-null result string, which onPostExecute appends to
                    // the error message.
                    return e.toString();
                }
            } else {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(sUrl[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // only HTTP 200 OK is saved as the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();

                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();


                    String[] listFileName = sUrl[0].split("/");
                    String fileName = listFileName[listFileName.length - 1];
                    // download the file
                    input = connection.getInputStream();
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String filePath = path + "/Download/" + fileName;
                    // Makes sure <storage>/Download exists before FileOutputStream opens the file
                    // inside it.
                    createDirectory("/Download/", path);
                    File file = new File(filePath);
                    output = new FileOutputStream(file);

                    // Copies in 4096-byte chunks; progress is a percentage, e.g. 1024000 of
                    // 2048000 bytes gives 50, and it is computed in long so total * 100 can't
                    // overflow an int.
                    byte[] data = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // A cancelled task returns null here, and AsyncTask then calls onCancelled
                        // instead of onPostExecute.
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                    // Set only after the whole copy succeeds, so importContent gets the full path.
                    this.fileName = filePath;
                } catch (Exception e) {
                    return e.toString();
                } finally {
                    // Runs on every exit, including early returns and exceptions; a failure while
                    // closing is ignored, and the connection is still disconnected.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
            }
            // null means success on both paths; on R+ it only means the download was queued.
            return null;
        }

        /**
         * Skin content is never imported, and the user only gets a toast. Before R the saved path
         * goes into an import intent with a custom URI scheme; from R on, AppUtils.openFile
         * receives it together with importKeywords[2].
         */
        public void importContent() {
            try {
                if (!mainActivity.selectedContent.getFormat().equals(MyContentFormat.SKIN)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        String type = "file/*";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType(type);
                        // The saved path is appended unencoded after import=, e.g. a fileName of
                        // /sdcard/Download/a.zip ends the URI with ?import=/sdcard/Download/a.zip.
                        intent.setData(Uri.parse("minecraft://?import=" + fileName));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                        return;
                    }
                    AppUtils.openFile(mainActivity, AppUtils.importKeywords[2], Uri.parse(fileName));

                } else {
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.skin_folder_info), Toast.LENGTH_LONG).show();
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mainActivity, mainActivity.getString(R.string.mcpe_not_installed), Toast.LENGTH_LONG).show();
                mainActivity.replaceFragment(new ContentListFragment(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Released first, so the lock taken in onPreExecute is freed on success and on failure
            // alike.
            mWakeLock.release();

            // On R+ a null result only means the download was queued, so the button and dialog are
            // left to downloadReceiver; on older versions, or after any error, this branch
            // finishes now.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || result != null) {
                if (result != null) {
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.download_error) + result, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.content_downloaded), Toast.LENGTH_SHORT).show();

                    buttonDownload.setText(mainActivity.getString(R.string.import_addon));

                    buttonDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Import the content to Minecraft
                                importContent();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

                progressDialog.dismiss();
            }

            //CHECK IF THE USER IS PREMIUM
            if (!mainActivity.isPremium) {
                // Runs after every task run, successful or not, and on R+ before the queued
                // download has finished.
                mainActivity.showInterstitialAd();
            }

            // Offered after any attempt, whether or not the download succeeded.
            buttonMoreMods.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The progress values are not shown; the dialog stays an indeterminate spinner.
            progressDialog.setIndeterminate(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) mainActivity.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off during the
            // download; onPostExecute releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            progressDialog.show();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.fragment_download, container, false);


        mainActivity = (MainActivity) getActivity();

        // Restart the activity when there is no selected content
        if (mainActivity == null || mainActivity.selectedContent == null) {
            // With no selected content the host activity is started again and this one finished,
            // and the layout is returned without any views being bound.
            startActivity(new Intent(mainActivity, MainActivity.class));
            mainActivity.finish();
            return vRoot;
        }

        ImageView ivContent = vRoot.findViewById(R.id.imageViewPictureDetail);
        TextView tvTitle = vRoot.findViewById(R.id.textViewTitleDetail);
        TextView tvDescription = vRoot.findViewById(R.id.textViewDescriptionDetail);
        buttonDownload = vRoot.findViewById(R.id.buttonDownload);
        buttonMoreMods = vRoot.findViewById(R.id.buttonMoreMods);

        // The image URL is encrypted like the download URL, but it is decrypted here by a new
        // AesDecryptor whose key comes from a string resource, not by mainActivity.decryptor.
        AesDecryptor dec = new AesDecryptor(mainActivity.getString(R.string.unity_ads));
        String decryptImgUrl = dec.decryptToString(mainActivity.selectedContent.getImageUrl());

        Picasso.get().load(decryptImgUrl).into(ivContent);

        tvTitle.setText(mainActivity.selectedContent.getTitle());
        tvDescription.setText(mainActivity.selectedContent.getDescription());

        // Not cancelable, so only the download paths can dismiss it.
        this.progressDialog = new ProgressDialog(mainActivity);
        this.progressDialog.setMessage(mainActivity.getString(R.string.downloading));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);

        buttonMoreMods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.replaceFragment(new ContentListFragment(), true);
            }
        });


        // Uses the same gate as the retry dialog: online and not on a VPN goes ahead, and anything
        // else shows the blocking dialog.
        this.buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(mainActivity) && !AppUtils.isVpnActive()) {
                    handleDownloadClick();

                } else {
                    showNoInternetDialog();
                }
            }
        });


        return vRoot;
    }

    /**
     * Applies the premium rules before the storage permission step: free content and premium users
     * go on to requestStoragePermission, while non-premium users on premium content get a dialog
     * that leads to SubscriptionFragment.
     */
    private void handleDownloadClick() {
        // Premium content needs a premium user
        if (mainActivity.selectedContent.isPremium()) {
            if (mainActivity.isPremium) {// The user is premium and the content is premium
                requestStoragePermission();
            } else {// The user is not premium and the content is premium
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(mainActivity.getString(R.string.premium_content_title));
                builder.setMessage(mainActivity.getString(R.string.description_suscribe));
                builder.setPositiveButton(mainActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The dialog has no cancel button, but AlertDialog is cancelable by
                        // default, so back dismisses it without navigating.
                        mainActivity.replaceFragment(new SubscriptionFragment(), false);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }

        } else {
            // The content is free, so anyone can download it
            requestStoragePermission();
        }
    }
}
