/*
 * Exposes Build to Ant: the task's parameter attribute becomes Build's single command argument,
 * and any failure is rethrown as a BuildException so the build stops.
 */
package com.lanrerel;

import com.lanrerel.util.ThirdParty;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class AntTask extends Task implements ThirdParty {
    String parameter;
    public void setParameter(String str){
        parameter = str;
    }
    public void execute() throws BuildException {
        try {
            Build.main(new String[]{parameter});
        }
        catch (Exception ex) {
            throw new BuildException(ex);
        }
    }

}
