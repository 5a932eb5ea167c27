INSERT IGNORE INTO gateway_ignore (id, name, status, app_code) VALUES
    (9001, '/api/test-open', 1, 'gateway'),
    (9002, '10.9.9.9', 2, 'gateway'),
    (9003, '/api/test-other', 1, 'other');
