// Cloud code of FTSY's stand-in Parse backend: the functions the app calls with ParseCloud.

// The SMS gateway is not rebuilt: the number and the code go to the server's log, and the
// call answers as sent.
Parse.Cloud.define('sendCode', (request) => {
  const { destnumber, code } = request.params;
  console.log(`sendCode: code ${code} for ${destnumber}`);
  return 'sent';
});

// Adds the user to the Group's members and the Group to the user's groups; the league then
// shows in that user's Friends screen as an invitation to accept.
Parse.Cloud.define('addMemberToLeague', async (request) => {
  const { userID, groupID } = request.params;
  const group = await new Parse.Query('Group').get(groupID, { useMasterKey: true });
  const user = await new Parse.Query(Parse.User).get(userID, { useMasterKey: true });
  group.relation('members').add(user);
  user.relation('groups').add(group);
  await group.save(null, { useMasterKey: true });
  await user.save(null, { useMasterKey: true });
  return 'added';
});
