/*
 * Reads and writes one text file, gokiosk.settings, in a GoKiosk folder under the app's internal
 * files directory, and creates the folder when it is missing. Both methods report outcomes through
 * return values instead of throwing.
 */
package app.settings;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class SettingsFile {

    public SettingsFile() {
    }

    public String readSettings(Context context) {
        try {
            File folder = new File(context.getFilesDir() + "/GoKiosk");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(context.getFilesDir() + "/GoKiosk/" + "gokiosk.settings");
            StringBuffer fileContents = new StringBuffer();
            String strLine;
            String filesettings = folder + "/gokiosk.settings";
            File settings = new File(filesettings);
            if (settings.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    while ((strLine = reader.readLine()) != null) {
                        // A newline is appended after every line, so content read back can end
                        // with one more newline than was written.
                        fileContents.append(strLine + "\n");
                    }
                }
                return fileContents.toString();
            } else {
                // "0" means the file does not exist, while null means an exception occurred while
                // reading.
                return "0";
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }


    /**
     * Returns 1 after writing, 2 when the file already exists and overwrite is false (the file is
     * left unchanged), and 0 on any exception.
     */
    public int writeSettings(String settings, boolean overwrite, Context context) {
        try {

            File folder = new File(context.getFilesDir() + "/GoKiosk");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(context.getFilesDir() + "/GoKiosk/" + "gokiosk.settings");
            if (!file.exists()) {
                file.createNewFile();
            } else if (!overwrite){
                Log.e("Overwrite","2");
                return 2;
            }
            // FileWriter replaces the file's contents. bw is closed even if write throws.
            try (FileWriter fw = new FileWriter(file.getAbsoluteFile());
                 BufferedWriter bw = new BufferedWriter(fw)) {
                bw.write(settings);
            }
            Log.e("Suceess", "Sucess");
            return 1;
        } catch (Exception e2) {

            Log.e("Overwrite", "0");
            e2.printStackTrace();
            return 0;
        }
    }
}
