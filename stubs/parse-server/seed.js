// Seed of FTSY's stand-in Parse backend: the League object, a handful of players and the five
// team accounts that every new user gets as friends. Written through the REST API with the
// master key, so the fixed object ids stay.
const SERVER = 'http://localhost:1337/parse';
const HEADERS = {
  'X-Parse-Application-Id': 'YOUR_PARSE_APPLICATION_ID',
  'X-Parse-Master-Key': process.env.MASTER_KEY || 'ftsy-local-master-key',
  'Content-Type': 'application/json',
};
const WEEKS = 38;

// A 38-entry week list: the given values first, then the filler.
function weeks(values, filler) {
  return Array.from({ length: WEEKS }, (_, i) => (i < values.length ? values[i] : filler));
}

async function create(path, body) {
  const response = await fetch(`${SERVER}/${path}`, { method: 'POST', headers: HEADERS, body: JSON.stringify(body) });
  if (!response.ok) {
    throw new Error(`${path}: ${response.status} ${await response.text()}`);
  }
}

const league = {
  objectId: 'bQwN7Kcuuw',
  currentWeek: 2,
  userCount: 5,
  minVersion: 1,
  firstMessageOfWeek: 'Week 3 is here: pick your three players before the first whistle.',
  currentPicksOpen: true,
  nextPicksOpen: false,
  weekDescriptions: Array.from({ length: WEEKS }, (_, i) => `Round ${i + 1}`),
  topScore: weeks([30, 24], 0),
  averageScore: weeks([9, 7], 0),
  topScoreTotal: weeks([30, 50], 0),
  averageScoreTotal: weeks([9, 16], 0),
  totalPicks: 15,
};

// [objectId, name, displayName, Position, Team, goals1415, goals1516, marketValue, goals, opponent, active]
const players = [
  ['player0001', 'Harry Kane', 'H. Kane', 'F', 'Tottenham', 21, 25, [5, 4, 3], [1, 2, 0], ['Everton', 'Stoke', 'Fulham'], true],
  ['player0002', 'Jamie Vardy', 'J. Vardy', 'F', 'Leicester', 5, 24, [6, 7, 8], [2, 0, 0], ['Hull', 'Arsenal', 'Chelsea'], true],
  ['player0003', 'Mesut Ozil', 'M. Ozil', 'M', 'Arsenal', 4, 6, [12, 12, 0], [0, 1, 0], ['Liverpool', 'Leicester', 'Watford'], true],
  ['player0004', 'Dimitri Payet', 'D. Payet', 'M/F', 'West Ham', -1, 9, [14, 13, 11], [1, 0, 0], ['Bournemouth', 'Chelsea', 'Everton'], true],
  ['player0005', 'Ngolo Kante', 'N. Kante', 'D/M', 'Chelsea', 2, 1, [20, 20, 20], [0, 0, 0], ['West Ham', 'Watford', 'Leicester'], true],
  ['player0006', 'Cesar Azpilicueta', 'C. Azpilicueta', 'D', 'Chelsea', 0, 0, [25, 24, 22], [0, 1, 0], ['Burnley', 'Swansea', 'Hull'], true],
  ['player0007', 'Frank Lampard', 'F. Lampard', 'M', 'Retired', 6, 0, [9, 9, 9], [0, 0, 0], ['None', 'None', 'None'], false],
];

// [objectId, username, firstName, lastName, week 1 points, week 2 points, ranking, percentile]
const team = [
  ['DG0uY9qiNw', '+16502530001', 'Alex', 'Moss', 30, 20, 1, 100],
  ['8Rqiq9XQMf', '+16502530002', 'Sam', 'Reyes', 5, 24, 3, 60],
  ['9uGiOMR1WL', '+16502530003', 'Jo', 'Park', 10, 12, 4, 40],
  ['fpjXGMUbpO', '+16502530004', 'Lee', 'Hart', 0, 0, 5, 20],
  ['M7yzNQA16f', '+16502530005', 'Kim', 'Yates', 12, 14, 2, 80],
];

async function seed() {
  await create('classes/League', league);
  for (const [objectId, name, displayName, Position, Team, goals1415, goals1516, value, goals, opponent, active] of players) {
    await create('classes/Player', {
      objectId, name, displayName, Position, Team, goals1415, goals1516, active,
      marketValue: weeks(value, 10),
      goals: weeks(goals, 0),
      opponent: weeks(opponent, 'TBD'),
      points: weeks(goals.map((g, i) => g * value[i]), 0),
      totalPicks: 0,
    });
  }
  for (const [objectId, username, firstName, lastName, week1, week2, ranking, percentile] of team) {
    await create('users', {
      objectId, username, password: 'password', firstName, lastName,
      fullName: `${firstName} ${lastName}`, country: 'US',
      onboardingComplete: true, onboardingList: weeks([], true).slice(0, 5),
      termsOfUse: true, seenFirstMessageOfWeek: true,
      active: weeks([true, true], false),
      pick1: weeks(['player0001', 'player0002'], 'none'),
      pick2: weeks(['player0003', 'player0004'], 'none'),
      pick3: weeks(['player0005', 'player0006'], 'none'),
      points: weeks([week1, week2], 0),
      totalPoints: weeks([week1, week1 + week2], 0),
      totalRanking: weeks([ranking, ranking], 0),
      totalPercentile: weeks([percentile, percentile], 0),
      firstWeek: 0, confirmedLeagues: [],
    });
  }
  console.log(`seeded League, ${players.length} players, ${team.length} team accounts`);
}

seed().catch((e) => {
  console.error(e);
  process.exit(1);
});
