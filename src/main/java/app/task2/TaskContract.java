package app.task2;

/** The types a cross-app task (CachedJsonTask, ReportTask) works with. */
public interface TaskContract {
    /** Where a task reads and keeps its state (JsonStore). */
    interface Config {
    }
}
