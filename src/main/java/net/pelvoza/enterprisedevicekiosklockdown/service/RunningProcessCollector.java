/*
 * Gathers the device's running processes into a list of process names and a matching list of maps,
 * each holding a name and a readable label. Each process is named by its process name or by its
 * first package. It is skipped if already listed or if the subclass's isExcluded rejects it, and
 * otherwise labelled with its packages' app labels joined by " / ". The maps are then sorted by
 * name ignoring case, and the name list is rebuilt from them so both share one order.
 */
package net.pelvoza.enterprisedevicekiosklockdown.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public abstract class RunningProcessCollector {

    private Context context;

    /**
     * All system lookups go through this context; with a null context collectProcesses fails at
     * its first call and returns with the lists unchanged.
     */
    RunningProcessCollector(Context context) {
        this.context = context;
    }

    /**
     * 現在実行中のプロセス情報を取得し、プロセス名リストと、Appl
     * ications Listを更新します。
     *
     * @param processApplications 画面表示用のApplications Listのオブジェクト
     * @param processNames プロセス名リスト
     */
	public void collectProcesses(ArrayList<HashMap<String, Object>> processApplications,
            ArrayList<String> processNames) {

        try {
            // プロセス情報を取得
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos =
                    am.getRunningAppProcesses();
            PackageManager packageManager =
                    context.getApplicationContext().getPackageManager();
            if (procInfos != null) {
                for (int i = 0; i < procInfos.size(); i++) {
                    String procName = procInfos.get(i).processName;
                    // Arrays.toString gives text like "[com.a.app]", so this is a substring test;
                    // a process named "com.a.app:remote" is not found and is renamed to
                    // "com.a.app", its first package.
                    if (!Arrays.toString(procInfos.get(i).pkgList).contains(procName)) {
                        procName = procInfos.get(i).pkgList[0];
                    }
                    // 過去に取得済みのプロセス or 除外対象プロセスはスキップ
                    if (!processNames.contains(procName) && !isExcluded(procName)) {
                        String label = "";
                        for (int j = 0; j < procInfos.get(i).pkgList.length; j++) {
                            String pkgName = procInfos.get(i).pkgList[j];
                            ApplicationInfo appInfo = null;
                            // An unknown package is labelled "(unknown)" rather than ending the
                            // loop.
                            try {
                                appInfo = packageManager.getApplicationInfo(pkgName, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                // ignore
                            }

                            // PackageManagerからラベル取得
                            if (j > 0) {
                                label += " / ";
                            }
                            label += ((appInfo != null) ?
                                    packageManager.getApplicationLabel(appInfo) :
                                    "(unknown)");
                        }

                        // ProcessInfoにセット
                        processNames.add(procName);
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("process", procName);
                        item.put("property", label);
                        processApplications.add(item);
                    }
                }
            }

            // ProcessInfoSetをソート
            Collections.sort(processApplications, new Comparator<HashMap<String,Object>>() {
                // プロセス名のソート(昇順)
                @Override
                public int compare(HashMap<String,Object> obj1,
                        HashMap<String,Object> obj2) {
                    // Compares the "process" values ignoring case, so "alpha" sorts before "Beta".
                    return ((String) obj1.get("process"))
                            .compareToIgnoreCase((String) obj2.get("process"));
                }
            });

            // ProcessNameListをProcessInfoSetのリストから再作成
            processNames.clear();
            // Rebuilding from the sorted maps keeps processNames in the same order as
            // processApplications.
            for (HashMap<String, Object> item : processApplications) {
                processNames.add((String) item.get("process"));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the renaming step, so it sees the package name whenever the process name was
     * replaced.
     */
    protected abstract boolean isExcluded(String procName);

}
