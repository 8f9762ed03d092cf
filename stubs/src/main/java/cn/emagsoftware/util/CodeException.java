package cn.emagsoftware.util;

/** Stand-in for the emagsoftware framework's CodeException (not served): an error with a code and a description. */
public class CodeException extends Exception {

    private final String mCode;

    public CodeException(String code, String desc) {
        super(desc);
        mCode = code;
    }

    public CodeException(String code, String desc, Throwable cause) {
        super(desc, cause);
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
