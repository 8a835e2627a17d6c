/*
 * Appends usage events as JSON to segment files in an app-specific external directory and reads
 * them all back. An index file lists the segments oldest first, with each one's creation time and
 * event count, and its last entry is the segment being filled. putLog loads that segment on first
 * use, starts a new one once it holds 200 events, then rewrites the segment and the index. Every
 * Jackson read or write prints its error instead of throwing it.
 */
package com.quabevik.aqua.launcher.app.usagetracker;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UsageTrackerEventLog {

    /**
     * A segment that already holds 200 events makes the next putLog open a new file, so the 201st
     * event starts the second segment with a count of 1.
     */
    private static final int COUNT_OF_EVENT_IN_LOG_SEGMENT = 200;
    private static final boolean ENABLE_DEBUG_LOG = false;

    private Context context;

    /**
     * Segment index, oldest first; it is null after construction when the index file is missing or
     * unreadable, until loadCurrentEventLogList builds one.
     */
    private LogFileInfoList logFileInfoList;

    private EventLogList curLogSegment;

    private EventLogList debugLogSegment;

    public UsageTrackerEventLog(Context context) {
        this.context = context;
        logFileInfoList = loadFileInfoListFromFile(getFileInfoListFile());
    }

    private File getFileInfoListFile() {
        return new File(getLogDir(), ".logFileInfos");
    }

    private File getLogDir() {
        File dir = new File(context.getExternalFilesDir(null), "usagetracker_logs");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public void putLog(EventLog log) {
        // This must come before the lookup below, because loading the segment also creates the
        // index when it is null or empty, so a last entry exists.
        if (curLogSegment == null) curLogSegment = loadCurrentEventLogList();

        LogFileInfo curLogFileInfo = logFileInfoList.get(logFileInfoList.size() - 1);
        if (curLogSegment.size() >= COUNT_OF_EVENT_IN_LOG_SEGMENT) {
            curLogFileInfo = createNewLogFileInfo(getLogDir());
            logFileInfoList.add(curLogFileInfo);
            curLogSegment = new EventLogList();
        }

        curLogSegment.add(log);
        curLogFileInfo.count = curLogSegment.size();

        // The segment is written before the index, and both are rewritten in full; a failed write
        // is only printed, so putLog still returns with the event kept in memory.
        File file = new File(getLogDir(), curLogFileInfo.filename);
        saveCurrentEventLogListToFile(file);
        saveFileInfoListFromFile(getFileInfoListFile());
    }

    /**
     * Returns the newest segment, or an empty one when its file is missing or unreadable.
     */
    private EventLogList loadCurrentEventLogList() {
        if (logFileInfoList == null || logFileInfoList.isEmpty()) {
            logFileInfoList = new LogFileInfoList();
            logFileInfoList.add(createNewLogFileInfo(getLogDir()));
        }
        LogFileInfo lastLogFileInfo = logFileInfoList.get(logFileInfoList.size() - 1);

        String filename = lastLogFileInfo.getFilename();
        EventLogList lastLogSegment = loadEventLogList(filename);
        // A missing file yields an empty segment, so a newly created info's file need not exist
        // yet. An existing but unreadable file is kept and a new segment is started after it.
        if (lastLogSegment == null && new File(getLogDir(), filename).exists()) {
            logFileInfoList.add(createNewLogFileInfo(getLogDir()));
        }
        // In the unreadable case this empty segment belongs to the entry just appended, since
        // putLog writes to the last index entry.
        if (lastLogSegment == null) lastLogSegment = new EventLogList();
        return lastLogSegment;
    }

    private void saveCurrentEventLogListToFile(File file) {
        saveEventLogList(file, curLogSegment);
    }

    /**
     * Returns null both for a missing file and for one that Jackson cannot parse.
     */
    private EventLogList loadEventLogList(String filename) {
        EventLogList result = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            File file = new File(getLogDir(), filename);
            result = mapper.readValue(file, EventLogList.class);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    private void saveEventLogList(File file, EventLogList logSegment) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.writeValue(file, logSegment);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void saveDebugEventLog() {
        File debugFile = new File(getLogDir(), "debug_events");
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.writeValue(debugFile, debugLogSegment);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private LogFileInfoList loadFileInfoListFromFile(File file) {
        if (file.exists()) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                return mapper.readValue(file, LogFileInfoList.class);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    private void saveFileInfoListFromFile(File file) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.writeValue(file, logFileInfoList);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * With no index this returns an empty list; segments whose files are missing or unreadable are
     * skipped, and the rest are joined in index order.
     */
    public List<EventLog> loadAllLogs() {
        List<EventLog> eventLogs = new ArrayList<EventLog>();
        if (logFileInfoList == null) return eventLogs;
        for (LogFileInfo logFileInfo : logFileInfoList) {
            String filename = logFileInfo.getFilename();
            EventLogList eventLogList = loadEventLogList(filename);
            if (eventLogList != null) {
                eventLogs.addAll(eventLogList);
            }
        }
        return eventLogs;
    }

    /**
     * Draws UUID names until one has no file in the directory; the file itself is created only
     * when its segment is first saved.
     */
    private LogFileInfo createNewLogFileInfo(File dir) {
        File testFile;
        do {
            testFile = new File(dir, UUID.randomUUID().toString());
        } while (testFile.exists());

        LogFileInfo info = new LogFileInfo();
        info.setFilename(testFile.getName());
        info.setCreatedTime(System.currentTimeMillis());
        info.setCount(0);

        return info;
    }

    /**
     * Field visibility ANY lets Jackson use the package-private fields directly, and unknown JSON
     * properties are ignored on read.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EventLog {
        long eventTime;
        UsageTrackingManager.TrackingEvent event;
        Map<String, String> extras;

        public long getEventTime() {
            return eventTime;
        }

        public void setEvent(UsageTrackingManager.TrackingEvent event) {
            this.event = event;
        }

        public UsageTrackingManager.TrackingEvent getEvent() {
            return event;
        }

        public void setEventTime(long eventTime) {
            this.eventTime = eventTime;
        }

        public void setExtras(Map<String, String> extras) {
            this.extras = extras;
        }

        public Map<String, String> getExtras() {
            return extras;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    @JsonDeserialize(contentAs = EventLog.class)
    public static class EventLogList extends ArrayList<EventLog> {
    }

    /**
     * One index entry: a file name inside the log directory, the creation time in epoch
     * milliseconds, and the event count last written.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LogFileInfo {
        long createdTime;
        int count;
        String filename;

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getFilename() {
            return filename;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    @JsonDeserialize(contentAs = LogFileInfo.class)
    public static class LogFileInfoList extends ArrayList<LogFileInfo> {
    }
}
