/*
 * Wraps a single ProgramCore; the getter returns whatever was set, or null if nothing was.
 */
package com.hx.wwy.bean;

/**
 * @Description 课程主题实体类
 */
public class ProgramCoreResult extends BaseBean {

    /**
     * 课程主题
     */
    private ProgramCore programCore;

    public ProgramCore getProgramCore() {

        return programCore;
    }

    public void setProgramCore(ProgramCore programCore) {

        this.programCore = programCore;
    }

}
