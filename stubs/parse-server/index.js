// Stand-in for FTSY's hosted Parse backend: Parse Server (npm parse-server) on the local
// PostgreSQL database that start.sh makes, serving http://localhost:1337/parse with the
// application id and client key that MyApplication passes, and the cloud code in cloud/main.js.
const path = require('path');
const { ParseServer } = require('parse-server');

ParseServer.startApp({
  databaseURI: process.env.DATABASE_URI || 'postgres://ftsy:ftsy@localhost:5432/ftsy',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.MASTER_KEY || 'ftsy-local-master-key',
  serverURL: 'http://localhost:1337/parse',
  port: 1337,
  host: '127.0.0.1',
  mountPath: '/parse',
  // The app creates its classes (Group, _Installation fields) from the client.
  allowClientClassCreation: true,
  // The seed gives the League, the players and the team accounts their fixed object ids.
  allowCustomObjectId: true,
  // The app finds other users by phone number and reads friends' points, as the hosted
  // backend allowed.
  enforcePrivateUsers: false,
  verifyServerUrl: false,
  // Cloud code reaches the server over HTTP: the in-process route (directAccess) fails with the
  // router package that npm installs here ("Cannot convert undefined or null to object").
  directAccess: false,
}).catch((e) => {
  console.error(e);
  process.exit(1);
});
