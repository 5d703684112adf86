-- Database schema, created on first use (statements end with ';').
-- One row per question of a saved request: its enable flag (skip state), TRUE/FALSE or NULL.
CREATE TABLE IF NOT EXISTS qms_question (
	request_id VARCHAR(100) NOT NULL,
	question VARCHAR(100) NOT NULL,
	enabled VARCHAR(5)
);
CREATE INDEX IF NOT EXISTS qms_question_request ON qms_question (request_id);
-- The selected answers of each question, in order. choice: one of the question's own answers (matched by
-- name on load); otherwise a free text (description) or a lookup code (name = code).
CREATE TABLE IF NOT EXISTS qms_answer (
	request_id VARCHAR(100) NOT NULL,
	question VARCHAR(100) NOT NULL,
	seq INT NOT NULL,
	name VARCHAR(255),
	description VARCHAR,
	selected BOOLEAN NOT NULL,
	not_assessed BOOLEAN NOT NULL,
	choice BOOLEAN NOT NULL
);
CREATE INDEX IF NOT EXISTS qms_answer_request ON qms_answer (request_id);
-- Lookup codes, filled from data/lookup-codes.txt when empty.
CREATE TABLE IF NOT EXISTS lookup_code (
	lookup_type VARCHAR(50) NOT NULL,
	code VARCHAR(50) NOT NULL,
	description VARCHAR(255),
	PRIMARY KEY (lookup_type, code)
);
