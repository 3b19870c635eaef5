CREATE TABLE IF NOT EXISTS t_cad_chathistory (
	userId BIGINT NOT NULL,
	conversationId VARCHAR(100) NOT NULL,
	title VARCHAR,
	costTypeId BIGINT,
	messages VARCHAR,
	modifyTime TIMESTAMP,
	PRIMARY KEY (userId, conversationId)
);
