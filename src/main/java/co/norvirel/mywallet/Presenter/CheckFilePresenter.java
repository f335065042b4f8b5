/*
 * Decides whether a new copy of a pass differs from the stored one by comparing two folders and
 * the two parsed pass models, then reports through OnCheckFile: onCheckSuccess for a change,
 * onCheckFial for none. onParseJson lists both folders and treats a different file count as a
 * change. Otherwise it checks each old file against new files of the same name: pass.json through
 * ReadPallModel field by field, other .json, signature and .pkpass files not at all, and every
 * remaining file by its full text through ReadFile. The first changed file ends the scan.
 * checkmanifestJSON and ReadJSONfromFile count file names and read a JSON file as text.
 */
package co.norvirel.mywallet.Presenter;

import co.norvirel.mywallet.Util.FileUtil;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.model.PassModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CheckFilePresenter {

    private static final String TAG = CheckFilePresenter.class.getName();

    private OnCheckFile onCheckFile;

    /**
     * onCheckSuccess means the pass changed; onCheckFial means it did not change or could not be
     * compared.
     */
    public interface OnCheckFile {
        void onCheckSuccess();

        void onCheckFial();
    }

    public CheckFilePresenter(OnCheckFile onCheckFile) {
        this.onCheckFile = onCheckFile;
    }

    /**
     * path appears only in the closing log line. pathFolder and pathNew are the old and new
     * folders, and passModel and passModelNew are their parsed pass.json models, used for the
     * field comparison. A non-empty result from onParseJson counts as a change.
     */
    public void checkFilepath(String path, String pathFolder, String pathNew, PassModel passModel, PassModel passModelNew) {
        String isDelete = onParseJson(pathFolder, pathNew, passModel, passModelNew);

        if (isDelete != null) {
            if (!isDelete.equals("")) {
                MyLog.w(TAG, "Update");
                onCheckFile.onCheckSuccess();
            } else {
                MyLog.w(TAG, "No Update");
                onCheckFile.onCheckFial();
            }
        } else {
            MyLog.w(TAG, "No Update");
            onCheckFile.onCheckFial();
        }

        MyLog.w(TAG, "--------------------------- " + path + " -----------------------");
    }

    /**
     * Returns "-" when the old folder cannot be listed, the file counts differ or a same-named file
     * differs. It returns "" when the new folder cannot be listed, when everything matches, or when
     * any exception occurs.
     */
    public String onParseJson(final String pathFolder, final String pathNew, final PassModel passModel, final PassModel passModelNew) {
        // Starts as "" for no change and becomes "-" once a change is found.
        final String[] isDelete = {""};
        try {
            MyLog.w(TAG, "pathFolder : " + pathFolder);
            File mParent = new File(pathFolder);
            File mChild_new = new File(pathNew);
            // listFiles returns null when the path is not a readable directory, and it lists one
            // level only, without entering subfolders.
            final File[] listFileOld = mParent.listFiles();
            final File[] listFilenew = mChild_new.listFiles();

            if (listFileOld == null) {
                isDelete[0] = "-";
                return isDelete[0];
            }

            if (listFilenew == null) {
                isDelete[0] = "";
                return isDelete[0];
            }

            // Folders with different file counts are not compared file by file; a file was added
            // or removed, so the pass changed.
            if (listFileOld.length == listFilenew.length) {
                for (int i = 0; i < listFileOld.length; i++) {
                    MyLog.w(TAG, "getPath : " + listFileOld[i].getAbsoluteFile().getName());
                    // countDelete ends non-zero only when a same-named new file was found and
                    // judged changed; each unchanged match resets it to 0.
                    int countDelete = 0;
                    for (int j = 0; j < listFilenew.length; j++) {
                        if (listFileOld[i].getAbsoluteFile().getName().equals(listFilenew[j].getAbsoluteFile().getName())) {
                            boolean unchanged;
                            countDelete++;

                            // The tests use contains on the whole absolute path, so a file named
                            // pass.json passes both this test and the one below.
                            if (listFileOld[i].getAbsolutePath().contains(".json") || listFileOld[i].getAbsolutePath().contains("signature") || listFileOld[i].getAbsolutePath().contains(".pkpass")) {
                                if (listFileOld[i].getAbsolutePath().contains("pass.json")) {
                                    // pass.json is judged from the two models passed in, not from
                                    // the files on disk.
                                    unchanged = ReadPallModel(passModel, passModelNew);
                                    MyLog.w(TAG, "passModelCheck : " + unchanged);
                                } else {
                                    // other json, signature and pkpass files are not compared
                                    unchanged = true;
                                }
                            } else {
                                unchanged = ReadFile(listFileOld[i].getAbsolutePath(), listFilenew[j].getAbsolutePath());
                                MyLog.w(TAG, "fileCheck : " + unchanged);
                            }

                            // an unchanged file does not count as a difference
                            if (unchanged) {
                                countDelete = 0;
                            }
                        }
                    }

                    // Example: both folders hold pass.json and icon.png. If the two icon files
                    // differ, countDelete is 1 after the inner loop, the result becomes "-" and
                    // the scan stops.
                    if (countDelete != 0) {
                        isDelete[0] = "-";
                        break;
                    }
                }

            } else {
                isDelete[0] = "-";
            }

        } catch (Exception e) {
            // any failure is treated as no update
        }

        return isDelete[0];
    }

    /**
     * Compares the two files as whole strings read by FileUtil; any read error counts as a
     * difference.
     */
    private boolean ReadFile(String pathOld, String pathNew) {
        try {
            MyLog.w(TAG, "pathOld : " + pathOld);
            MyLog.w(TAG, "pathNew : " + pathNew);
            File file_old = new File(pathOld);
            File file_new = new File(pathNew);
            String fileStringOld = new FileUtil(file_old).readFileAsString();
            String fileStringNew = new FileUtil(file_new).readFileAsString();
            if (fileStringOld.equals(fileStringNew)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Compares 22 string, 3 int and 4 boolean fields and returns false at the first mismatch,
     * logging its position in the list. For example, a logged index of 7 means the expiration
     * dates differ. Each string field of old must be non-null, because checkString calls equals on
     * it.
     */
    private boolean ReadPallModel(PassModel old, PassModel newPass) {
        List<Boolean> booleans = new ArrayList<>();
        booleans.add(checkString(old.getAssociatedplayidentifiers(), newPass.getAssociatedplayidentifiers()));
        booleans.add(checkString(old.getAuthenticationtoken(), newPass.getAuthenticationtoken()));
        booleans.add(checkString(old.getAUXFields(), newPass.getAUXFields()));
        booleans.add(checkString(old.getBackFields(), newPass.getBackFields()));
        booleans.add(checkString(old.getBarcode(), newPass.getBarcode()));
        booleans.add(checkString(old.getBeaconFields(), newPass.getBeaconFields()));
        booleans.add(checkString(old.getDescription(), newPass.getDescription()));
        booleans.add(checkString(old.getExpirationDate(), newPass.getExpirationDate()));
        booleans.add(checkString(old.getFormatversion(), newPass.getFormatversion()));
        booleans.add(checkString(old.getGroupingidentifier(), newPass.getGroupingidentifier()));
        booleans.add(checkString(old.getHeadeerFields(), newPass.getHeadeerFields()));
        booleans.add(checkString(old.getLocationFields(), newPass.getLocationFields()));
        booleans.add(checkString(old.getLogoText(), newPass.getLogoText()));
        booleans.add(checkString(old.getOrganizationname(), newPass.getOrganizationname()));
        booleans.add(checkString(old.getPasstype(), newPass.getPasstype()));
        booleans.add(checkString(old.getPasstypeidentifier(), newPass.getPasstypeidentifier()));
        booleans.add(checkString(old.getPrimaryFields(), newPass.getPrimaryFields()));
        booleans.add(checkString(old.getSecondaryFields(), newPass.getSecondaryFields()));
        booleans.add(checkString(old.getSerialnumber(), newPass.getSerialnumber()));
        booleans.add(checkString(old.getTeamidentifier(), newPass.getTeamidentifier()));
        booleans.add(checkString(old.getTransitType(), newPass.getTransitType()));
        booleans.add(checkString(old.getWebServiceURL(), newPass.getWebServiceURL()));

        booleans.add(checkInt(old.getBackgroundcolor(), newPass.getBackgroundcolor()));
        booleans.add(checkInt(old.getForegroundcolor(), newPass.getForegroundcolor()));
        booleans.add(checkInt(old.getLabelcolor(), newPass.getLabelcolor()));

        booleans.add(checkBoolean(old.getIs_auto_update(), newPass.getIs_auto_update()));
        booleans.add(checkBoolean(old.getIs_suggest_lock_screen(), newPass.getIs_suggest_lock_screen()));
        booleans.add(checkBoolean(old.getVoided(), newPass.getVoided()));
        booleans.add(checkBoolean(old.isSharingProhibited(), newPass.isSharingProhibited()));

        for (int i = 0; i < booleans.size(); i++) {
            if (booleans.get(i) == false) {
                MyLog.w(TAG, "false index : " + i);
                return false;
            }
        }

        return true;
    }

    /**
     * old must be non-null; a null aNew gives false.
     */
    private boolean checkString(String old, String aNew) {
        if (old.equals(aNew)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when both name lists have the same size and both JSON files read as
     * non-empty text; the two files' contents are not compared with each other.
     */
    private boolean checkmanifestJSON(String pathOld, String pathNew, File[] listFile, File[] listFilenew) {
        String jsonOld = "";
        String jsonNew = "";
        List<String> filenameOld = new ArrayList<>();
        List<String> filenameNew = new ArrayList<>();
        for (int i = 0; i < listFile.length; i++) {
            if (!listFile[i].getAbsolutePath().contains(".pkpass") || !listFile[i].getAbsolutePath().contains("manifest.json") || !listFile[i].getAbsolutePath().contains("signature")) {
                filenameOld.add(listFile[i].getAbsoluteFile().getName());
            }
        }
        for (int i = 0; i < listFilenew.length; i++) {
            if (!listFilenew[i].getAbsolutePath().contains(".pkpass") || !listFilenew[i].getAbsolutePath().contains("manifest.json") || !listFilenew[i].getAbsolutePath().contains("signature")) {
                filenameNew.add(listFilenew[i].getAbsoluteFile().getName());
            }
        }
        MyLog.w(TAG, "filenameOld.size() : " + filenameOld.size());
        MyLog.w(TAG, "filenameNew.size() : " + filenameNew.size());
        for (int i = 0; i < filenameNew.size(); i++) {
            MyLog.w(TAG, "filenameNew =================== : " + filenameNew.get(i));
        }
        if (filenameOld.size() == filenameNew.size()) {
            jsonOld = ReadJSONfromFile(pathOld);
            jsonNew = ReadJSONfromFile(pathNew);
            MyLog.w(TAG, "jsonOld : " + pathOld);
            MyLog.w(TAG, "jsonnNew : " + pathNew);

            if (jsonNew.equals("") || jsonOld.equals("")) {
                return false;
            }else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads line by line and ends every line with a newline, so the original line endings are not
     * kept. An IOException, including a missing file, yields an empty string.
     */
    private String ReadJSONfromFile(String path) {
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        BufferedReader input = null;
        try {
            File mFile = new File(path);
            fIn = new FileInputStream(mFile);
            input = new BufferedReader(new InputStreamReader(fIn));
            String line = "";
            while ((line = input.readLine()) != null) {
                returnString.append(line);
                returnString.append("\n");
            }
            input.close();
            fIn.close();
        } catch (IOException e) {
            return "";
        }

        return returnString.toString();
    }

    private boolean checkBoolean(boolean old, boolean newP) {
        if (old == newP) {
            return true;
        } else {
            return false;
        }

    }

    private boolean checkInt(int old, int newP) {
        if (old == newP) {
            return true;
        } else {
            return false;
        }
    }

}
