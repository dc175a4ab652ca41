CREATE TABLE date_events (
    id TEXT PRIMARY KEY,
    parent_id TEXT,
    replaced_event_id TEXT,
    header TEXT,
    description TEXT,
    color INTEGER,
    image TEXT,
    start_date INTEGER,
    end_date INTEGER,
    start_time INTEGER,
    end_time INTEGER,
    open_ended INTEGER,
    recurrent INTEGER,
    reminder_option INTEGER,
    reminder_ids TEXT,
    event_type TEXT,
    month INTEGER,
    day INTEGER
);
CREATE TABLE weekly_events (
    id TEXT PRIMARY KEY,
    parent_id TEXT,
    replaced_event_id TEXT,
    header TEXT,
    description TEXT,
    color INTEGER,
    image TEXT,
    start_date INTEGER,
    end_date INTEGER,
    start_time INTEGER,
    end_time INTEGER,
    open_ended INTEGER,
    recurrent INTEGER,
    reminder_option INTEGER,
    reminder_ids TEXT,
    weekdays TEXT,
    week_frequency INTEGER
);
CREATE TABLE single_events (
    id TEXT PRIMARY KEY,
    parent_id TEXT,
    replaced_event_id TEXT,
    header TEXT,
    description TEXT,
    color INTEGER,
    image TEXT,
    start_date INTEGER,
    end_date INTEGER,
    start_time INTEGER,
    end_time INTEGER,
    open_ended INTEGER,
    recurrent INTEGER,
    reminder_option INTEGER,
    reminder_ids TEXT,
    excluded INTEGER
);
CREATE TABLE parameters (
    id TEXT PRIMARY KEY,
    remind_user INTEGER,
    int_parameter INTEGER,
    date_parameter INTEGER
);
