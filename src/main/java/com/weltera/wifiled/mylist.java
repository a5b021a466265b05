/*
 * File browser activity that starts at external storage and lets the user send a file over a
 * socket. The list shows directories first, then files, each group sorted by path. Taps and long
 * presses are handled by listeners that read and update currentDir and currentFiles here. sendFile
 * writes an 8-byte header, waits for a one-byte reply, and streams the file only if that byte is
 * 3.
 */
package com.weltera.wifiled;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.xb2jianyi.wifiled.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class mylist extends Activity {
    /**
     * Replaced in onCreate by the external storage path; "/" is only the value before that.
     */
    String rootPath = "/";
    File currentDir;
    /**
     * List positions index straight into this array, so it must always hold the entries in the
     * order of the rows shown.
     */
    File[] currentFiles;
    /**
     * Built once in onCreate and written at the start of every send; bytes 4 and 5 are left zero.
     */
    byte[] headerBytes;
    TextView pathText;
    ListView listView;

    /**
     * Sorts the given array in place, so the caller's array and the rows share one order. The path
     * label reads currentDir, so callers set currentDir before calling.
     */
    void populateList(File[] files) {
        sortDirectoriesFirst(files);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < files.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (files[i].isDirectory()) {
                map.put("icon", R.drawable.icon_folder);
            } else {
                map.put("icon", R.drawable.icon_text);
            }
            map.put("fileName", files[i].getName());
            list.add(map);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, list,
                R.layout.line, new String[] { "icon", "fileName" }, new int[] {
                        R.id.icon, R.id.fileName });
        listView.setAdapter(simpleAdapter);
        // getCanonicalPath may throw; in that case the list is still replaced but the path label
        // keeps its old text.
        try {
            pathText.setText(getResources().getString(R.string.Currrent_path)
                    + ":" + currentDir.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new connection to ProtocolConfig.cardHost and cardPort for each file. Returns true
     * only when the reply byte is 3 and the whole file has been written. Any other reply, or an
     * exception while connecting, reading or writing, yields false.
     */
    boolean sendFile(File file) {
        Socket socket;
        boolean result = false;
        try {
            socket = new Socket(ProtocolConfig.cardHost, ProtocolConfig.cardPort);
            PrintStream printStream = new PrintStream(socket.getOutputStream());
            InputStream inputStream = socket.getInputStream();
            FileInputStream fileInputStream = new FileInputStream(file);

            printStream.write(headerBytes);

            // Reads exactly one byte. An end of stream returns -1, which fails this test like any
            // other value.
            if (inputStream.read() == 3) {
                byte[] buf = new byte[1024];
                int count;
                // Copies in chunks of up to 1024 bytes; for example, a 2500-byte file goes out as
                // 1024, 1024 and 452.
                while ((count = fileInputStream.read(buf)) != -1) {
                    printStream.write(buf, 0, count);
                }
                printStream.close();
                inputStream.close();
                fileInputStream.close();
                socket.close();
                return true;
            } else {
                printStream.close();
                inputStream.close();
                fileInputStream.close();
                socket.close();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Two passes: the first counts directories to size two arrays, and the second splits the
     * entries into them. Each group is sorted and the result is copied back into children. For
     * example, b.txt, dirZ, a.txt, dirA becomes dirA, dirZ, a.txt, b.txt. An empty array comes
     * back empty.
     */
    private File[] sortDirectoriesFirst(File[] children) {
        int folderCount = 0;
        for (int i = 0; i < children.length; i++) {
            if (children[i].isDirectory()) {
                folderCount++;
            }
        }
        File[] folders = new File[folderCount];
        File[] files = new File[children.length - folderCount];
        int fi = 0;
        int di = 0;
        for (int i = 0; i < children.length; i++) {
            if (children[i].isDirectory()) {
                folders[fi] = children[i];
                fi++;
            } else {
                files[di] = children[i];
                di++;
            }
        }
        // File.compareTo orders by abstract pathname, and all entries share one parent, so this is
        // effectively a name order.
        Arrays.sort(folders);
        Arrays.sort(files);
        File[] sortedFiles = new File[children.length];
        for (int i = 0; i < folders.length; i++) {
            sortedFiles[i] = folders[i];
        }
        for (int i = 0; i < files.length; i++) {
            sortedFiles[folders.length + i] = files[i];
        }
        // Writing back into children is what makes the order visible to populateList, which
        // ignores the return value.
        for (int i = 0; i < children.length; i++) {
            children[i] = sortedFiles[i];
        }
        return children;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylist);
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        headerBytes = new byte[8];
        headerBytes[0] = -86;
        headerBytes[1] = 85;
        headerBytes[2] = -86;
        headerBytes[3] = 85;
        headerBytes[6] = 120;
        headerBytes[7] = 4;
        listView = (ListView) findViewById(R.id.list);
        pathText = (TextView) findViewById(R.id.path);
        File file = new File(rootPath);

        // If the root is missing or unreadable, currentFiles stays null and no rows are shown, so
        // the item listeners never index it.
        if (file.exists()) {
            currentDir = file;
            currentFiles = file.listFiles();
            // listFiles() returns null when the directory cannot be read
            if (currentFiles != null) {
                populateList(currentFiles);
            }
        }

        // The listeners keep this activity and work directly on its currentDir and currentFiles
        // fields.
        listView.setOnItemClickListener(new FileItemClickListener(this));

        listView.setOnItemLongClickListener(new FileItemLongClickListener(this));

        Button button = (Button) findViewById(R.id.button1);

        button.setOnClickListener(new PathButtonListener(this));
    }

    /**
     * The lifecycle overrides only call the superclass; nothing re-reads the directory on return,
     * so the list stays as it was last populated.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
