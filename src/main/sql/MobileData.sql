-- Schema of the bundled database MobileData.DB, built into the app assets by pom.xml with sqlite3.
PRAGMA user_version = 59;
