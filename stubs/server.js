// Stand-in for the app's backend (REST API, chat service and socket.io), for local testing only.
// It is not part of the app. Everything is kept in memory and every reply is computed from what
// clients sent. Run: node stubs/server.js  (PORT env, default 3000; listens on 127.0.0.1).
'use strict';

const http = require('http');
const path = require('path');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT || 3000);
const HOST = '127.0.0.1';

// ---------- in-memory data ----------
const clients = new Map();       // id -> {id, nombreCliente, numeroCliente, correoElectronico, contrasena}
const resetCodes = new Map();    // client id -> 6-digit code
const trips = new Map();         // id -> trip
const drivers = new Map();       // driverId -> {driverId, driverName, latitude, longitude, photoUrl, car, online, socketId}
const uploads = new Map();       // "folder/name" -> {buffer, mimetype}
const conversations = new Map();  // "idA|idB" (sorted) -> conversation
let messages = [];               // stored chat messages, oldest first
const tripViewers = new Map();   // tripId -> Map(socketId -> {userId, role})

const newId = () => crypto.randomBytes(12).toString('hex');
const digits = (s) => String(s ?? '').replace(/\D/g, '');
const str = (v) => (v === undefined || v === null ? '' : String(v).trim());
const num = (v) => (v === undefined || v === null || v === '' || isNaN(Number(v)) ? null : Number(v));
const publicUser = (c) => ({ id: c.id, nombreCliente: c.nombreCliente, numeroCliente: c.numeroCliente, correoElectronico: c.correoElectronico });
const findByEmail = (email) => {
  const e = str(email).toLowerCase();
  if (!e) return null;
  for (const c of clients.values()) if (c.correoElectronico.toLowerCase() === e) return c;
  return null;
};
const fail = (res, status, error) => res.status(status).json({ error });

function conversationMessages(a, b) {
  return messages.filter((m) => (m.senderId === a && m.recipientId === b) || (m.senderId === b && m.recipientId === a));
}

// ---------- HTTP ----------
const app = express();
const server = http.createServer(app);
const io = new Server(server);
const baseUrl = () => `http://${HOST}:${server.address().port}`;

app.use((req, res, next) => {
  res.on('finish', () => console.log(`${req.method} ${req.originalUrl} ${res.statusCode}`));
  next();
});
app.use(express.json({ limit: '5mb' }));

// --- clientes ---
app.post('/clientes/register', (req, res) => {
  const b = req.body || {};
  const data = {
    nombreCliente: str(b.nombreCliente),
    numeroCliente: str(b.numeroCliente),
    correoElectronico: str(b.correoElectronico),
    contrasena: b.contrasena === undefined || b.contrasena === null ? '' : String(b.contrasena),
  };
  if (!data.nombreCliente || !data.numeroCliente || !data.correoElectronico || !data.contrasena) {
    return fail(res, 400, 'Faltan campos obligatorios');
  }
  if (findByEmail(data.correoElectronico)) return fail(res, 409, 'El correo ya está registrado');
  const phone = digits(data.numeroCliente);
  if (phone && [...clients.values()].some((c) => digits(c.numeroCliente) === phone)) {
    return fail(res, 409, 'El número de teléfono ya está registrado');
  }
  const cliente = { id: newId(), ...data };
  clients.set(cliente.id, cliente);
  res.status(201).json({ message: 'Cliente registrado correctamente', user: publicUser(cliente) });
});

app.post('/clientes/login', (req, res) => {
  const b = req.body || {};
  if (!str(b.correoElectronico) || b.contrasena === undefined || b.contrasena === null) {
    return fail(res, 400, 'Faltan el correo o la contraseña');
  }
  const c = findByEmail(b.correoElectronico);
  if (!c || c.contrasena !== String(b.contrasena)) return fail(res, 401, 'Correo o contraseña incorrectos');
  res.json({ message: 'Inicio de sesión exitoso', token: crypto.randomBytes(24).toString('hex'), user: publicUser(c) });
});

app.get('/clientes/check/:phone', (req, res) => {
  const phone = digits(req.params.phone);
  const exists = phone !== '' && [...clients.values()].some((c) => digits(c.numeroCliente) === phone);
  res.json({ exists });
});

app.post('/clientes/forgot-password', (req, res) => {
  const email = str((req.body || {}).email);
  if (!email) return fail(res, 400, 'El correo es obligatorio');
  const c = findByEmail(email);
  if (!c) return fail(res, 404, 'No existe una cuenta con ese correo');
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  resetCodes.set(c.id, code);
  console.log(`reset code for ${email}: ${code}`);
  res.json({ message: 'Se envió un código de verificación a tu correo' });
});

app.post('/clientes/verify-code', (req, res) => {
  const b = req.body || {};
  const c = findByEmail(b.email);
  if (!c || !str(b.code) || resetCodes.get(c.id) !== str(b.code)) return fail(res, 400, 'Código inválido');
  res.json({ message: 'Código verificado', valid: true });
});

app.post('/clientes/reset-password', (req, res) => {
  const b = req.body || {};
  const c = findByEmail(b.email);
  if (!c) return fail(res, 404, 'No existe una cuenta con ese correo');
  if (!str(b.code) || resetCodes.get(c.id) !== str(b.code)) return fail(res, 400, 'Código inválido');
  if (b.password === undefined || b.password === null || String(b.password) === '') {
    return fail(res, 400, 'La nueva contraseña es obligatoria');
  }
  c.contrasena = String(b.password);
  resetCodes.delete(c.id);
  res.json({ message: 'Contraseña actualizada correctamente' });
});

app.delete('/clientes/:id', (req, res) => {
  const key = req.params.id;
  const phone = digits(key);
  const c = clients.get(key) || [...clients.values()].find((x) => phone !== '' && digits(x.numeroCliente) === phone);
  if (!c) return fail(res, 404, 'Cliente no encontrado');
  clients.delete(c.id);
  resetCodes.delete(c.id);
  io.emit('account_deleted', { accountType: 'cliente', phone: c.numeroCliente, userId: c.id });
  res.json({ message: 'Cuenta eliminada correctamente' });
});

// --- viajes ---
app.post('/viajes', (req, res) => {
  const b = req.body || {};
  if (!str(b.origen) || !str(b.monto)) return fail(res, 400, 'Faltan origen o monto');
  const trip = {
    id: newId(),
    estado: 'pendiente',
    origen: str(b.origen),
    destino: str(b.destino),
    monto: str(b.monto),
    metodoPago: str(b.metodoPago),
    nombreCliente: str(b.nombreCliente),
    numeroCliente: str(b.numeroCliente),
    clientId: str(b.clientId),
    pasajeros: str(b.pasajeros) || '1',
    origenLat: num(b.origenLat),
    origenLng: num(b.origenLng),
    destinoLat: num(b.destinoLat),
    destinoLng: num(b.destinoLng),
    numeroMototaxista: null,
    nombreMototaxista: null,
    createdAt: new Date().toISOString(),
  };
  trips.set(trip.id, trip);
  io.to('drivers').emit('new_trip', {
    tripId: trip.id, origen: trip.origen, destino: trip.destino, monto: trip.monto,
    origenLat: trip.origenLat, origenLng: trip.origenLng,
  });
  res.status(201).json({ ...trip });
});

app.get('/viajes/:id', (req, res) => {
  const trip = trips.get(req.params.id);
  if (!trip) return fail(res, 404, 'Viaje no encontrado');
  res.json(trip);
});

app.put('/viajes/:id/aceptar', (req, res) => {
  const trip = trips.get(req.params.id);
  if (!trip) return fail(res, 404, 'Viaje no encontrado');
  const b = req.body || {};
  trip.estado = 'aceptado';
  trip.numeroMototaxista = str(b.numeroMototaxista);
  trip.nombreMototaxista = str(b.nombreMototaxista);
  if (str(b.nuevoMonto)) trip.monto = str(b.nuevoMonto);
  res.json(trip);
});

app.delete('/viajes/:id', (req, res) => {
  if (!trips.delete(req.params.id)) return fail(res, 404, 'Viaje no encontrado');
  res.json({ message: 'Viaje eliminado correctamente' });
});

// --- mototaxistas ---
const mototaxiJson = (d) => ({
  _id: d.driverId,
  nombreCompleto: d.driverName,
  matriculaMoto: d.matriculaMoto || d.car || '',
  ubicacion: { lat: d.latitude ?? 0, lng: d.longitude ?? 0 },
  historial: [],
  fotoPerfil: d.photoUrl || '',
  onlineStatus: !!d.online,
});

app.get('/mototaxi', (req, res) => res.json([...drivers.values()].map(mototaxiJson)));

app.put('/mototaxi/:id/foto', (req, res) => {
  const d = drivers.get(req.params.id);
  if (!d) return fail(res, 404, 'Mototaxista no encontrado');
  if (!str((req.body || {}).fotoPerfil)) return fail(res, 400, 'La foto de perfil es obligatoria');
  d.photoUrl = str(req.body.fotoPerfil);
  res.json({ message: 'Foto de perfil actualizada', fotoPerfil: d.photoUrl });
});

// --- uploads ---
const upload = multer({ storage: multer.memoryStorage(), limits: { fileSize: 25 * 1024 * 1024 } });

function storeUpload(req, res) {
  if (!req.file) return fail(res, 400, 'No se recibió ningún archivo');
  const folder = /^[A-Za-z0-9_-]{1,64}$/.test(str(req.body && req.body.folder)) ? str(req.body.folder) : 'chat';
  const ext = path.extname(req.file.originalname || '').toLowerCase().replace(/[^.a-z0-9]/g, '');
  const name = `${Date.now()}-${crypto.randomBytes(6).toString('hex')}${ext}`;
  uploads.set(`${folder}/${name}`, { buffer: req.file.buffer, mimetype: req.file.mimetype });
  res.json({ url: `${baseUrl()}/uploads/${folder}/${name}` });
}
app.post('/upload/image', upload.single('file'), storeUpload);
app.post('/upload/audio', upload.single('file'), storeUpload);

app.get('/uploads/:folder/:name', (req, res) => {
  const f = uploads.get(`${req.params.folder}/${req.params.name}`);
  if (!f) return fail(res, 404, 'Archivo no encontrado');
  res.type(path.extname(req.params.name) || 'bin');
  if (res.get('Content-Type').startsWith('application/octet-stream') && f.mimetype) res.type(f.mimetype);
  res.send(f.buffer);
});

// --- chat ---
app.delete('/chat/message/:id', (req, res) => {
  const before = messages.length;
  messages = messages.filter((m) => m._id !== req.params.id);
  if (messages.length === before) return fail(res, 404, 'Mensaje no encontrado');
  res.json({ message: 'Mensaje eliminado correctamente' });
});

app.post('/api/chat/conversation/start', (req, res) => {
  const b = req.body || {};
  const clientId = str(b.clientId);
  const motoId = str(b.motoId);
  if (!clientId || !motoId) return fail(res, 400, 'Faltan clientId o motoId');
  const key = [clientId, motoId].sort().join('|');
  let conv = conversations.get(key);
  const created = !conv;
  if (!conv) {
    conv = { conversationId: newId(), clientId, clientName: str(b.clientName), motoId, motoName: str(b.motoName), createdAt: new Date().toISOString() };
    conversations.set(key, conv);
  }
  res.status(created ? 201 : 200).json({ ...conv, created, message: created ? 'Conversación creada' : 'Conversación existente' });
});

app.get('/api/chat/conversation/:myId/:otherId', (req, res) => {
  res.json({ messages: conversationMessages(req.params.myId, req.params.otherId) });
});

// --- errors ---
app.use((req, res) => fail(res, 404, 'Ruta no encontrada'));
app.use((err, req, res, next) => { // eslint-disable-line no-unused-vars
  if (err instanceof multer.MulterError) return fail(res, 400, `Error al subir el archivo: ${err.code}`);
  if (err.type === 'entity.parse.failed') return fail(res, 400, 'JSON inválido');
  if (err.status >= 400 && err.status < 500) return fail(res, err.status, 'Solicitud inválida');
  console.error(err);
  res.status(500).json({ error: 'Error interno del servidor' });
});

// ---------- socket.io ----------
const obj = (p) => {
  if (typeof p === 'string') { try { return JSON.parse(p); } catch { return {}; } }
  return p && typeof p === 'object' ? p : {};
};

function markDriver(socket, driverId) {
  socket.data.isDriver = true;
  socket.join('drivers');
  if (driverId) socket.join(`user:${driverId}`);
}

function emitViewers(tripId) {
  const viewers = tripViewers.get(tripId);
  const ids = [...new Set([...(viewers ? viewers.values() : [])].filter((v) => v.role === 'driver').map((v) => v.userId))];
  io.to(`trip:${tripId}`).emit('viewer_count_update', {
    count: ids.length,
    viewers: ids.map((id) => ({ driverId: id, fotoPerfil: (drivers.get(id) && drivers.get(id).photoUrl) || '' })),
  });
}

function setOffline(driverId, socket) {
  const d = drivers.get(driverId);
  if (!d) return;
  d.online = false;
  d.socketId = null;
  socket.broadcast.emit('driver_status_changed', { driverId, onlineStatus: false });
}

io.on('connection', (socket) => {
  console.log(`socket connect ${socket.id}`);
  socket.data.trips = new Set();

  // Every handler acknowledges when the client asks for it (driver.js does; the app does not).
  const on = (event, fn) => socket.on(event, (...args) => {
    const ack = typeof args[args.length - 1] === 'function' ? args.pop() : null;
    console.log(`socket ${event} ${socket.id}`);
    try { fn(...args); if (ack) ack({ ok: true }); } catch (e) {
      console.error(e);
      if (ack) ack({ ok: false, error: 'Error procesando el evento' });
    }
  });

  on('register', (p) => {
    const userId = typeof p === 'string' ? p.trim() : str(obj(p).userId || obj(p).id);
    if (!userId) return;
    socket.data.userId = userId;
    socket.join(`user:${userId}`);
  });

  on('request_online_drivers', () => {
    const list = [...drivers.values()].filter((d) => d.online).map((d) => ({
      driverId: d.driverId, onlineStatus: true, latitude: d.latitude, longitude: d.longitude,
      driverName: d.driverName, photoUrl: d.photoUrl, car: d.car,
    }));
    socket.emit('online_drivers_list', { drivers: list });
  });

  on('chat_message', (p) => {
    const b = obj(p);
    const senderId = str(b.senderId) || socket.data.userId || '';
    const recipientId = str(b.recipientId);
    if (!recipientId) return;
    const msg = {
      _id: newId(),
      senderId,
      recipientId,
      text: b.text === undefined || b.text === null ? '' : String(b.text),
      type: str(b.type) || 'text',
      imageUrl: str(b.imageUrl),
      audioUrl: str(b.audioUrl),
      durationMs: num(b.durationMs) || 0,
      creationTime: new Date().toISOString(),
    };
    for (const k of ['senderName', 'recipientName', 'imageName', 'audioName']) if (str(b[k])) msg[k] = str(b[k]);
    messages.push(msg);
    socket.to(`user:${recipientId}`).emit('chat_message_received', msg);
  });

  on('get_message_history', (p) => {
    const b = obj(p);
    socket.emit('message_history', { messages: conversationMessages(str(b.clientId), str(b.motoId)) });
  });

  on('join_trip', (p) => {
    const b = obj(p);
    const tripId = str(b.tripId);
    if (!tripId) return;
    const role = str(b.role);
    const userId = str(b.userId) || socket.data.userId || socket.id;
    if (role === 'driver') markDriver(socket, userId);
    socket.join(`trip:${tripId}`);
    socket.data.trips.add(tripId);
    if (!tripViewers.has(tripId)) tripViewers.set(tripId, new Map());
    tripViewers.get(tripId).set(socket.id, { userId, role });
    emitViewers(tripId);
  });

  on('leave_trip', (p) => {
    const tripId = str(obj(p).tripId);
    if (!tripId) return;
    socket.leave(`trip:${tripId}`);
    socket.data.trips.delete(tripId);
    const viewers = tripViewers.get(tripId);
    if (viewers) { viewers.delete(socket.id); if (!viewers.size) tripViewers.delete(tripId); }
    emitViewers(tripId);
  });

  for (const event of ['accept_offer', 'reject_offer']) {
    on(event, (p) => {
      const b = obj(p);
      const driverId = str(b.driverId);
      if (driverId) io.to(`user:${driverId}`).emit(event, b);
    });
  }

  on('driver_online', (p) => {
    const b = obj(p);
    const driverId = str(b.driverId) || socket.data.userId;
    if (!driverId) return;
    markDriver(socket, driverId);
    socket.data.driverId = driverId;
    const prev = drivers.get(driverId) || {};
    const d = {
      ...prev,
      driverId,
      driverName: str(b.driverName) || prev.driverName || '',
      latitude: num(b.latitude) ?? prev.latitude ?? null,
      longitude: num(b.longitude) ?? prev.longitude ?? null,
      photoUrl: str(b.photoUrl) || prev.photoUrl || '',
      car: str(b.car) || prev.car || '',
      online: true,
      socketId: socket.id,
    };
    drivers.set(driverId, d);
    socket.broadcast.emit('driver_status_changed', {
      driverId, onlineStatus: true, latitude: d.latitude, longitude: d.longitude, driverName: d.driverName, photoUrl: d.photoUrl,
    });
  });

  on('driver_location', (p) => {
    const b = obj(p);
    const driverId = str(b.driverId) || socket.data.driverId || socket.data.userId;
    const latitude = num(b.latitude);
    const longitude = num(b.longitude);
    if (!driverId || latitude === null || longitude === null) return;
    const d = drivers.get(driverId);
    if (d) { d.latitude = latitude; d.longitude = longitude; }
    socket.broadcast.emit('driver_location_updated', { driverId, latitude, longitude });
  });

  on('driver_offline', (p) => {
    const driverId = str(obj(p).driverId) || socket.data.driverId || socket.data.userId;
    if (driverId) setOffline(driverId, socket);
  });

  on('make_offer', (p) => {
    const b = obj(p);
    const tripId = str(b.tripId);
    if (!tripId) return;
    const offer = {};
    for (const k of ['tripId', 'driverId', 'driverName', 'price', 'time', 'car', 'rating', 'trips', 'level', 'fotoPerfil']) offer[k] = b[k] ?? '';
    socket.to(`trip:${tripId}`).emit('new_offer', offer);
  });

  socket.on('disconnect', () => {
    console.log(`socket disconnect ${socket.id}`);
    const d = socket.data.driverId && drivers.get(socket.data.driverId);
    if (d && d.online && d.socketId === socket.id) setOffline(d.driverId, socket);
    for (const tripId of socket.data.trips) {
      const viewers = tripViewers.get(tripId);
      if (viewers) { viewers.delete(socket.id); if (!viewers.size) tripViewers.delete(tripId); }
      emitViewers(tripId);
    }
  });
});

server.listen(PORT, HOST, () => console.log(`listening on ${server.address().port}`));
