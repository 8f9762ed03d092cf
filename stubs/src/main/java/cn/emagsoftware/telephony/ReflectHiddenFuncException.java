package cn.emagsoftware.telephony;

/** Stand-in for the emagsoftware framework's ReflectHiddenFuncException (not served): a hidden telephony call failed. */
public class ReflectHiddenFuncException extends Exception {

    public ReflectHiddenFuncException(String message) {
        super(message);
    }
}
