/*
 * Checks the login form input and runs login through the repository, publishing each outcome as
 * LiveData that the UI reads through the two getters. Every call to loginDataChanged replaces the
 * form state. Every call to login replaces the result with either the user's display name or a
 * failure message resource. Both use setValue, so they must be called on the main thread.
 */
package com.yd.bn.activity_es.ui.login;

import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.yd.bn.R;
import com.yd.bn.activity_es.data.LoginRepository;
import com.yd.bn.activity_es.data.Result;
import com.yd.bn.activity_es.data.model.LoggedInUser;

public class LoginViewModel extends ViewModel {

    /**
     * Holds at most one error at a time, because loginDataChanged stops at the first check that
     * fails.
     */
    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private LoginRepository loginRepository;

    LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public void login(String username, String password) {
        // The repository call is synchronous here, so the caller's thread waits until it returns.
        Result<LoggedInUser> result = loginRepository.login(username, password);

        // Any result that is not Result.Success, whatever its subclass, is reported as the generic
        // login_failed message.
        if (result instanceof Result.Success) {
            LoggedInUser data = ((Result.Success<LoggedInUser>) result).getData();
            loginResult.setValue(new LoginResult(new LoggedInUserView(data.getDisplayName())));
        } else {
            loginResult.setValue(new LoginResult(R.string.login_failed));
        }
    }

    /**
     * The username is checked first, so if both fields are bad only the username error is shown.
     * For example, ("", "abc") yields invalid_username, not invalid_password.
     */
    public void loginDataChanged(String username, String password) {
             //这里更改检查情况
        if (!isUserNameValid(username)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
        } else if (!isPasswordValid(password)) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    // A placeholder username validation check
    private boolean isUserNameValid(String username) {
        if (username == null) {
            return false;
        }
        // A name containing '@' must be a full email address, while any other non-blank text is
        // accepted. For example, "bob" passes but "bob@" fails.
        if (username.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(username).matches();  // 用email 登录不是很方便，双格式支持吧
        } else {
            return !username.trim().isEmpty();
        }
    }

    // A placeholder password validation check
    private boolean isPasswordValid(String password) {
        // Needs at least six characters after trimming. For example, "12345 " trims to length 5
        // and fails.
        return password != null && password.trim().length() > 5; // 设置能够通行的密码长度
    }
}
