package unnamed;

public class StatusError {
    private int code;
    private Throwable cause;

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
    	 // Omits the cause message when cause is null.
    	 return ResultCodes.getResultName(code) + (cause != null ? " " + cause.getMessage() : "");
    }
}
