/*
 * Supplies the profile for a user: getProfile builds a ProfileModel from fixed values and a
 * drawable-resource reference, then passes it to the callback synchronously on the calling thread.
 * Only the success method of the callback is invoked here.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.ProfileModel;

public class ProfilePresenter {

    private ProfilePresenterCallback profilePresenterCallback;

    public ProfilePresenter(ProfilePresenterCallback profilePresenterCallback) {
        this.profilePresenterCallback = profilePresenterCallback;
    }

    public void getProfile(Context context, String userName, String userToken){

        ProfileModel pModel = new ProfileModel("AA2852313","Mr.John Sample", "drawable://"+R.drawable.img_prof);
        profilePresenterCallback.onProfileCallbackSuccess(pModel);
    }

    public interface ProfilePresenterCallback {
        void onProfileCallbackSuccess(ProfileModel pModel);
        void onProfileCallbackFail(String errMsg);
    }
}
