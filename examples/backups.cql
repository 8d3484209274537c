-- backup stores (their directories must exist)
CREATE BACKUP STORE s1 USING 'FSBlobStore' WITH settings = {'path': '/tmp/backups-store1'};
CREATE BACKUP STORE IF NOT EXISTS s1 USING 'FSBlobStore' WITH settings = {'path': '/tmp/backups-store1'};
CREATE BACKUP STORE s1 USING 'FSBlobStore' WITH settings = {'path': '/tmp/backups-store1'};
CREATE BACKUP STORE s2 USING 'FSBlobStore' WITH settings = {'path': '/tmp/backups-store2'};
VERIFY BACKUP STORE s1;
ALTER BACKUP STORE s1 WITH settings = {'retention_number': '3'};
LIST BACKUP STORES;
-- a configuration of keyspace ks1 (declared in the schema file)
CREATE BACKUP CONFIGURATION c1 OF ks1 TO STORE s1 WITH frequency = '0 3 * * *' AND enabled = true;
CREATE BACKUP CONFIGURATION c2 OF ks2 TO STORE s2, nostore WITH frequency = '0 3 * * *';
ALTER BACKUP CONFIGURATION c1 ADD STORE s2;
ALTER BACKUP CONFIGURATION c1 WITH frequency = '30 2 1 * SUN';
LIST BACKUP CONFIGURATIONS;
DROP BACKUP STORE s1;
ALTER BACKUP CONFIGURATION c1 DROP STORE s2;
ALTER BACKUP CONFIGURATION c1 WITH enabled = false;
LIST BACKUP CONFIGURATIONS;
DROP BACKUP CONFIGURATION c1;
DROP BACKUP STORE s1;
DROP BACKUP STORE IF EXISTS s1;
LIST BACKUP STORES;
-- node operations
NODE listJobTrackerNodes();
NODE getJobTrackerAddress();
NODE listRolesLockoutInfo(false);
NODE noSuchOperation();
