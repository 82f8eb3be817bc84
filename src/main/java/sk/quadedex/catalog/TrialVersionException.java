/*
 * Checked exception for operations refused by trial limits, carrying a fixed default message or
 * one supplied by the caller.
 */
package sk.quadedex.catalog;

public class TrialVersionException extends Exception
{
    public TrialVersionException()
    {
        super("Not allowed in trial version or maximum count of records for trial version");
    }

    public TrialVersionException(String msg)
    {
        super(msg);
    }
}
