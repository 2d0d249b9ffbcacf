package com.sap.smp.client.supportability;

/**
 * Level of a client log entry. A lower grade is more severe: a filter for a level keeps the
 * entries whose grade is at or below that level's grade. ALL stands for every level.
 */
public enum ClientLogLevel {
    FATAL(0),
    ERROR(1),
    WARNING(2),
    INFO(3),
    DEBUG(4),
    /**
     * ALL has the highest grade, so a filter for ALL keeps every entry; for example DEBUG 4 is
     * below 5.
     */
    ALL(5);

    private final int grade;

    private ClientLogLevel(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }
}
