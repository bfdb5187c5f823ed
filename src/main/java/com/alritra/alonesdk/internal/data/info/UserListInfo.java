/*
 * The accounts listed in a user info answer.
 */
package com.alritra.alonesdk.internal.data.info;

import java.util.List;

public class UserListInfo {
    public List<LoginInfo> userList;
}
