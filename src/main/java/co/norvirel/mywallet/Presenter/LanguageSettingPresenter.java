/*
 * Builds the language picker entries, one per language string resource, and marks the one that
 * matches the current language code.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.LanguageModel;

import java.util.ArrayList;
import java.util.List;

public class LanguageSettingPresenter {
    //language
    private Integer language[] = {
            R.string.Language_thai,
            R.string.Language_english
    };

    private OnLanguageCallback onLanguageCallback;
    private static final String TAG = LanguageSettingPresenter.class.getName();

    public LanguageSettingPresenter(OnLanguageCallback onLanguageCallback) {
        this.onLanguageCallback = onLanguageCallback;
    }

    public interface OnLanguageCallback {
        void onSelectLanguage(List<LanguageModel> modelList);
    }

    /**
     * Entries follow the array order, Thai then English, each with its localized name and a
     * selected flag. They are delivered synchronously through the callback.
     */
    public void onLanguageChange(Context context, String sellLanguage) {
        List<LanguageModel> modelList = new ArrayList<>();
        for (int i = 0; i < language.length; i++) {
            modelList.add(new LanguageModel(context.getString(language[i]), getSelectLanguage(language[i], sellLanguage)));
        }

        onLanguageCallback.onSelectLanguage(modelList);
    }

    /**
     * Any code other than "th" selects English, so exactly one entry is flagged. == compares
     * Integer objects, which works here because each argument is the array element itself. A null
     * code throws NullPointerException from the string switch.
     */
    private boolean getSelectLanguage(Integer language, String selectLanguage) {
        switch (selectLanguage) {
            case "th":
                return this.language[0] == language;

            default:
                return this.language[1] == language;
        }
    }
}
