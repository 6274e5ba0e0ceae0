package com.yd.bn.activity_es.data;

import com.yd.bn.activity_es.data.model.LoggedInUser;

/**
 * Asks the data source to log in and keeps the user of the last successful login in memory.
 */
public class LoginRepository {

    private static volatile LoginRepository instance;

    private LoginDataSource dataSource;

    // 登录成功的用户，未登录时为null
    private LoggedInUser user = null;

    private LoginRepository(LoginDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static LoginRepository getInstance(LoginDataSource dataSource) {
        if (instance == null) {
            instance = new LoginRepository(dataSource);
        }
        return instance;
    }

    public Result<LoggedInUser> login(String username, String password) {
        Result<LoggedInUser> result = dataSource.login(username, password);
        if (result instanceof Result.Success) {
            this.user = ((Result.Success<LoggedInUser>) result).getData();
        }
        return result;
    }
}
