package com.evveza.adreader.ui.user.account;

/**
 * Maps the login type AccountPresenter reports (0 phone login, 1 phone bind, 2 WeChat login,
 * 3 WeChat bind, 4 QQ login, 7 one-key phone login) to the code of the BooleanValue event posted
 * after a successful login. The screens read 100, 102, 104 and 105 as "logged in" and 101 and 103
 * as "account bound".
 */
public final class LoginTypeMapper {

    private LoginTypeMapper() {
    }

    /**
     * Returns 0 for a type with no event of its own.
     */
    public static int toEventCode(int loginType) {
        switch (loginType) {
            case 0:
                return 100;
            case 1:
                return 101;
            case 2:
                return 102;
            case 3:
                return 103;
            case 4:
                return 104;
            case 7:
                return 105;
            default:
                return 0;
        }
    }
}
