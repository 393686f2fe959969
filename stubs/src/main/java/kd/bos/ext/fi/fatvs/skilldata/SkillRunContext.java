// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.ext.fi.fatvs.skilldata;

import java.util.Date;

/** The run of a skill: the time window it counts. */
public class SkillRunContext {
    private final Date startTime;
    private final Date endTime;

    public SkillRunContext(Date startTime, Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
