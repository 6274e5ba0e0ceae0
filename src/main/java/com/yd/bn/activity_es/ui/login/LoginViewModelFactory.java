/*
 * Lets a ViewModelProvider build LoginViewModel, which has no no-argument constructor, by wiring
 * it to the shared LoginRepository backed by a new LoginDataSource. Any other requested class is
 * rejected.
 */
package com.yd.bn.activity_es.ui.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.yd.bn.activity_es.data.LoginDataSource;
import com.yd.bn.activity_es.data.LoginRepository;

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // True when the requested class is LoginViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            // The cast is unchecked, and the check above makes it hold.
            return (T) new LoginViewModel(LoginRepository.getInstance(new LoginDataSource()));
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
