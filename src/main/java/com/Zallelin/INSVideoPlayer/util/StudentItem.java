package com.Zallelin.INSVideoPlayer.util;

/**
 * One favourite: id, file path and the title shown for it.
 */
public class StudentItem {
    private final String studentId;
    private final String studentName;
    private final String title;

    public StudentItem(String studentId, String studentName, String title) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.title = title;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }
}
