// Stand-in for the drivers' app (one process = one driver), for local testing with stubs/server.js.
// It is not part of the app. Commands come on stdin, one per line; every socket event received is
// printed as "event <name> <JSON>". Env: SERVER_URL, DRIVER_ID, DRIVER_NAME, CAR, PHOTO_URL.
'use strict';

const readline = require('readline');
const { io } = require('socket.io-client');

const SERVER_URL = (process.env.SERVER_URL || 'http://127.0.0.1:3000').replace(/\/+$/, '');
const DRIVER_ID = process.env.DRIVER_ID || 'driver1';
const DRIVER_NAME = process.env.DRIVER_NAME || 'Carlos Ruiz';
const CAR = process.env.CAR || 'Bajaj RE';
const PHOTO_URL = process.env.PHOTO_URL || '';

let currentTrip = null;
const socket = io(SERVER_URL, { reconnection: true });

socket.on('connect', () => {
  socket.emit('register', DRIVER_ID);
  console.log('ready');
});
socket.on('connect_error', (e) => console.error(`error de conexión: ${e.message}`));
socket.onAny((name, payload) => {
  console.log(`event ${name} ${JSON.stringify(payload === undefined ? null : payload)}`);
  if (name === 'new_trip' && payload && payload.tripId) {
    currentTrip = String(payload.tripId);
    socket.emit('join_trip', { tripId: currentTrip, userId: DRIVER_ID, role: 'driver' });
  }
});

// Emits and waits for the server's acknowledgement, so "ok" means the server handled it.
async function send(event, payload) {
  const reply = await socket.timeout(5000).emitWithAck(event, payload);
  if (reply && reply.ok === false) throw new Error(reply.error || 'rechazado por el servidor');
}

const coords = (args) => {
  const lat = Number(args[0]);
  const lng = Number(args[1]);
  if (args.length < 2 || !Number.isFinite(lat) || !Number.isFinite(lng)) throw new Error('coordenadas inválidas');
  return { latitude: lat, longitude: lng };
};

// 8 kHz mono 8-bit PCM WAV holding a 440 Hz sine tone of the given duration.
function makeWav(durationMs) {
  const rate = 8000;
  const n = Math.max(1, Math.round((rate * durationMs) / 1000));
  const buf = Buffer.alloc(44 + n);
  buf.write('RIFF', 0); buf.writeUInt32LE(36 + n, 4); buf.write('WAVE', 8);
  buf.write('fmt ', 12); buf.writeUInt32LE(16, 16); buf.writeUInt16LE(1, 20); buf.writeUInt16LE(1, 22);
  buf.writeUInt32LE(rate, 24); buf.writeUInt32LE(rate, 28); buf.writeUInt16LE(1, 32); buf.writeUInt16LE(8, 34);
  buf.write('data', 36); buf.writeUInt32LE(n, 40);
  for (let i = 0; i < n; i++) buf[44 + i] = Math.round(128 + 100 * Math.sin((2 * Math.PI * 440 * i) / rate));
  return buf;
}

const commands = {
  async online(args) {
    await send('driver_online', { driverId: DRIVER_ID, driverName: DRIVER_NAME, ...coords(args), photoUrl: PHOTO_URL, car: CAR });
  },
  async move(args) {
    await send('driver_location', { driverId: DRIVER_ID, ...coords(args) });
  },
  async offline() {
    await send('driver_offline', { driverId: DRIVER_ID });
  },
  async join(args) {
    if (!args[0]) throw new Error('falta el id del viaje');
    currentTrip = args[0];
    await send('join_trip', { tripId: currentTrip, userId: DRIVER_ID, role: 'driver' });
  },
  async offer(args) {
    if (!currentTrip) throw new Error('no hay ningún viaje');
    if (!args[0]) throw new Error('falta el precio');
    await send('make_offer', {
      tripId: currentTrip, driverId: DRIVER_ID, driverName: DRIVER_NAME, price: args[0],
      time: args.slice(1).join(' ') || '5 min', car: CAR, rating: '4.8', trips: '120', level: 'Oro', fotoPerfil: PHOTO_URL,
    });
  },
  async chat(args) {
    if (args.length < 2) throw new Error('uso: chat <clientId> <texto>');
    await send('chat_message', { senderId: DRIVER_ID, recipientId: args[0], type: 'text', senderName: DRIVER_NAME, text: args.slice(1).join(' ') });
  },
  async audio(args) {
    const durationMs = Math.round(Number(args[1]));
    if (!args[0] || !Number.isFinite(durationMs) || durationMs <= 0) throw new Error('uso: audio <clientId> <durationMs>');
    const form = new FormData();
    form.append('file', new Blob([makeWav(durationMs)], { type: 'audio/wav' }), `audio-${Date.now()}.wav`);
    const res = await fetch(`${SERVER_URL}/upload/audio`, { method: 'POST', body: form });
    const body = await res.json().catch(() => ({}));
    if (!res.ok || !body.url) throw new Error(`subida fallida (${res.status}) ${body.error || ''}`.trim());
    await send('chat_message', {
      senderId: DRIVER_ID, recipientId: args[0], type: 'audio', senderName: DRIVER_NAME,
      audioUrl: body.url, audioName: body.url.split('/').pop(), durationMs,
    });
  },
  async quit() {
    socket.disconnect();
  },
};

// Commands run one after the other, in the order they were typed.
let queue = Promise.resolve();
readline.createInterface({ input: process.stdin }).on('line', (line) => {
  const [word, ...args] = line.trim().split(/\s+/);
  if (!word) return;
  queue = queue.then(async () => {
    const cmd = commands[word];
    if (!cmd) return console.log(`error comando desconocido: ${word}`);
    try {
      await cmd(args);
      console.log(`ok ${word}`);
      if (word === 'quit') process.exit(0);
    } catch (e) {
      console.log(`error ${e.message}`);
    }
  });
});
