-- an Azure store on the local emulator (container "backups"; the SAS token is signed with the emulator's own account key)
CREATE BACKUP STORE az USING 'AzureBlobStore' WITH settings = {'endpoint': 'http://127.0.0.1:10000/devstoreaccount1', 'container': 'backups', 'sas_token': 'sv=2020-10-02&ss=b&srt=sco&se=2099-01-01T00%3A00%3A00Z&sp=rwdlac&sig=GEp8iyVVTmUQ2xM1yRTQ4XCpgi5lwRML3Ec6aQYKXp4%3D'};
VERIFY BACKUP STORE az;
-- the same container again, and no endpoint or account
CREATE BACKUP STORE az2 USING 'AzureBlobStore' WITH settings = {'endpoint': 'http://127.0.0.1:10000/devstoreaccount1', 'container': 'backups'};
CREATE BACKUP STORE az_noendpoint USING 'AzureBlobStore' WITH settings = {'container': 'other'};
-- a composite store: one FS store per datacenter (their directories must exist)
CREATE BACKUP STORE fs_dc1 USING 'FSBlobStore' WITH settings = {'path': '/tmp/backups-dc1'};
CREATE BACKUP STORE fs_dc2 USING 'FSBlobStore' WITH settings = {'path': '/tmp/backups-dc2'};
CREATE BACKUP STORE multi USING 'CompositeBlobStore' WITH settings = {'dc1': 'fs_dc1', 'dc2': 'fs_dc2'};
VERIFY BACKUP STORE multi;
CREATE BACKUP STORE multi2 USING 'CompositeBlobStore' WITH settings = {'dc1': 'multi'};
CREATE BACKUP STORE multi3 USING 'CompositeBlobStore' WITH settings = {'dc1': 'nosuchstore'};
LIST BACKUP STORES;
