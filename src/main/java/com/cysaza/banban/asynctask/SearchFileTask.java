/*
 * Collects picture or video files from known storage folders for ImportFileActivity, newest first.
 * The constructor chooses the folders; when the mount table lists exactly two fat or fuse mounts,
 * it adds the download folder and a DCIM path on the second volume. onPreExecute clears the list
 * and shows a dialog. doInBackground walks each folder recursively and sorts by modification time,
 * and onPostExecute passes the paths and file type to generateGridAdapter.
 */
package com.cysaza.banban.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.ImportFileActivity;
import com.cysaza.banban.util.BitmapUtil;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchFileTask extends AsyncTask<Void, Void, Void> {

    /**
     * Absolute paths, kept unique because searchAllFile checks contains before adding. It is
     * written by the worker and read afterwards in onPostExecute.
     */
    ArrayList<String> filePathList;
    private ImportFileActivity mRefActivity;
    private int mFileType;
    private ProgressDialog progressDialog;
    String[] videoPath;
    String[] picPath;

    public SearchFileTask(ImportFileActivity importFileActivity, int fileType) {
        this.mRefActivity = importFileActivity;
        mFileType = fileType;
        filePathList = new ArrayList<String>();
        // getExternalPaths runs "mount" each time it is called, three times here. With exactly two
        // mount points the download folder and a second DCIM copy are also scanned.
        if (getExternalPaths().size() == 2) {
            String oldExternalPath = getExternalPaths().get(0);
            String newExternalPath = getExternalPaths().get(1);
            // String.replace swaps every occurrence of the first mount path for the second: if
            // DCIM_PATH were /a/DCIM with mounts /a and /b, this gives /b/DCIM. When the first
            // path is not in DCIM_PATH, the same folder is listed twice, and the duplicate check
            // drops the repeated files.
            String oldDcim = StorageUtil.DCIM_PATH.replace(oldExternalPath, newExternalPath);
            picPath = new String[]{StorageUtil.PICTURE_DEFAULT, StorageUtil.DCIM_PATH, StorageUtil.DOWNLOAD_DEFAULT, oldDcim};
            videoPath = new String[]{StorageUtil.MOVIE_DEFAULT, StorageUtil.DCIM_PATH, StorageUtil.DOWNLOAD_DEFAULT, oldDcim};
        } else {
            picPath = new String[]{StorageUtil.PICTURE_DEFAULT, StorageUtil.DCIM_PATH};
            videoPath = new String[]{StorageUtil.MOVIE_DEFAULT, StorageUtil.DCIM_PATH};
        }
    }

    /**
     * Returns the second space-separated field, the mount point, of every line of mount output
     * containing fat or fuse. Lines containing secure or asec are skipped first. A line such as
     * dev /mnt/x vfat rw yields /mnt/x. On any exception, the paths gathered so far are returned.
     */
    public ArrayList<String> getExternalPaths() {
        ArrayList<String> pathList = new ArrayList<String>();
        try {
            Process proc = Runtime.getRuntime().exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                if (line.contains("secure"))
                    continue;
                if (line.contains("asec"))
                    continue;
                if (line.contains("fat")) {
                    String[] columns = line.split(" ");
                    // split never returns null; the length check guards lines with no space in
                    // them.
                    if (columns != null && columns.length > 1) {
                        pathList.add(columns[1]);

                    }
                } else if (line.contains("fuse")) {
                    String[] columns = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        pathList.add(columns[1]);

                    }
                }
            }
            br.close();
            proc.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(mRefActivity, mRefActivity.getString(R.string.loading),
                mRefActivity.getString(R.string.wait_a_moment), true, true);
        filePathList.clear();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // file type 2: pictures, 1: videos
        if (mFileType == FileUtil.PICTURE) {
            for (String sPath : picPath) {
                searchAllFile(mFileType, sPath);
            }
        }
        if (mFileType == FileUtil.VIDEO) {
            for (String sPath : videoPath) {
                searchAllFile(mFileType, sPath);
            }
        }
        // Newest first, because the arguments are swapped in compareTo. lastModified is 0 for a
        // file that has vanished, which sorts it last.
        Collections.sort(filePathList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                File f1 = new File(o1);
                File f2 = new File(o2);
                Long lastModified1 = f1.lastModified();
                Long lastModified2 = f2.lastModified();
                return lastModified2.compareTo(lastModified1);
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        progressDialog.dismiss();

        // Never null, since the constructor assigns it, so the adapter is always generated,
        // possibly from an empty list.
        if (filePathList != null) {
            mRefActivity.generateGridAdapter(filePathList, mFileType);
        }
    }

    /**
     * Depth-first walk adding matching files; a null listFiles result ends that branch. The
     * contains check is a linear scan, so cost grows with the square of the number of matches.
     */
    private void searchAllFile(int fileType, String parent) {
        File file = new File(parent);
        if (file.exists()) {
            File[] childsFile = file.listFiles();
            if (childsFile == null) {
                return;
            }
            for (int i = 0; i < childsFile.length; i++) {
                if (childsFile[i] != null) {
                    File f = childsFile[i];
                    if (f.isFile()) {
                        if (fileType == FileUtil.VIDEO) {
                            if (FileUtil.isVideo(f)
                                    && !filePathList.contains(f.getAbsolutePath())) {

                                // Videos must also pass BitmapUtil.isVideoValid, whereas pictures
                                // need only a nonzero length.
                                if (BitmapUtil.isVideoValid(f.getAbsolutePath()))
                                    filePathList.add(f.getAbsolutePath());
                            }
                        } else {
                            if (FileUtil.isPicture(f)
                                    && !filePathList.contains(f.getAbsolutePath())
                                    && f.length() > 0) {
                                filePathList.add(f.getAbsolutePath());
                            }

                        }
                    }
                    if (f.isDirectory()) {
                        // Skips hidden folders, any folder whose name contains screenshot in any
                        // letter case, and folders whose name contains Video Output in exactly
                        // that case.
                        if (!f.getName().startsWith(".")
                                && !f.getName().toLowerCase().contains("screenshot")
                                && !f.getName().contains("Video Output")) {
                            searchAllFile(fileType, f.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }
}
