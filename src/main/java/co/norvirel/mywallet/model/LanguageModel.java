/*
 * Mutable pair of a language name and an enabled flag, both set in the constructor and each
 * replaceable through a setter; nothing here validates the name.
 */
package co.norvirel.mywallet.model;

public class LanguageModel {
    private String languageName;
    private boolean languageEnable;

    public LanguageModel(String languageName, boolean languageEnable) {
        this.languageName = languageName;
        this.languageEnable = languageEnable;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setLanguageEnable(boolean languageEnable) {
        this.languageEnable = languageEnable;
    }

    public String getLanguageName() {
        return languageName;
    }

    public boolean isLanguageEnable() {
        return languageEnable;
    }
}
