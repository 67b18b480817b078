#!/usr/bin/env python3
"""Stand-in for a VanCore Life instance site, the self-hosted site the app reads (none can be had here).

Serves, from an editable data file (stubs/site.json by default, read again on every request):
  GET  /api/app/v2                   the feed, with latest_build and generated_at worked out and image URLs
                                     made absolute for the address it is reached at
  GET  /api/app/v1                   the same feed without its builds list (an older site)
  GET  /api/build-preview.php?id=N&w=W   a plain PNG W pixels wide
  GET|POST /api/life-social.php?kind=K&id=N   reactions and comments, kept in memory while it runs

It listens on loopback over HTTPS, with a self-signed certificate for localhost made at start (kept in stubs/run/,
with a PKCS12 trust store for the JVM beside it), and over plain HTTP on a second port; it prints both addresses.

    python3 stubs/site.py [--data FILE] [--v1] [--https-port N] [--http-port N]
"""
import argparse, hashlib, http.cookies, json, os, secrets, ssl, struct, subprocess, sys, threading, zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, "run")
REACTIONS = ("heart", "laugh", "wow")


def certificate():
    """Makes the self-signed certificate for localhost once; returns (cert, key) paths."""
    cert, key, store = (os.path.join(RUN, n) for n in ("localhost.pem", "localhost.key", "localhost.p12"))
    if not os.path.exists(cert):
        os.makedirs(RUN, exist_ok=True)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                        "-days", "365", "-subj", "/CN=localhost",
                        "-addext", "subjectAltName=DNS:localhost,IP:127.0.0.1"], check=True, capture_output=True)
        if os.path.exists(store):
            os.remove(store)
    if not os.path.exists(store):
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "localhost", "-file", cert,
                        "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, capture_output=True)
    return cert, key


def png(width, height, rgb):
    rows = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def absolute(value, origin):
    """Every *_url that starts with / gets the address the site is reached at."""
    if isinstance(value, dict):
        return {k: (origin + v if k.endswith("_url") and isinstance(v, str) and v.startswith("/") else absolute(v, origin))
                for k, v in value.items()}
    if isinstance(value, list):
        return [absolute(v, origin) for v in value]
    return value


class Social:
    """Comments and reactions per target; csrf token, own reactions and hidden authors per visitor session."""

    def __init__(self):
        self.lock = threading.Lock()
        self.sessions = {}   # session id -> {"csrf", "mine": {target: key}, "hidden": set of authors}
        self.reactions = {}  # target -> {key: count}
        self.comments = {}   # target -> [comment]
        self.next_id = 1

    def session(self, sid):
        if sid not in self.sessions:
            self.sessions[sid] = {"csrf": secrets.token_hex(16), "mine": {}, "hidden": set()}
        return self.sessions[sid]

    def view(self, sid, target, message=None):
        visitor = self.session(sid)
        shown = [c for c in self.comments.get(target, []) if c["author"] not in visitor["hidden"]]
        state = {"csrf": visitor["csrf"], "mine": visitor["mine"].get(target, ""),
                 "reactions": {k: self.reactions.get(target, {}).get(k, 0) for k in REACTIONS},
                 "comments": shown}
        if message:
            state["message"] = message
        return state

    def act(self, sid, target, form):
        """Carries out one POST action; returns (status, body)."""
        visitor = self.session(sid)
        if form.get("csrf") != visitor["csrf"]:
            return 403, {"error": "Session expirée, rechargez la page."}
        action = form.get("action")
        if action == "reaction":
            key = form.get("reaction", "")
            if key and key not in REACTIONS:
                return 400, {"error": "Réaction inconnue."}
            counts = self.reactions.setdefault(target, {})
            old = visitor["mine"].get(target, "")
            if old:
                counts[old] -= 1
            if key:
                counts[key] = counts.get(key, 0) + 1
            visitor["mine"][target] = key
            return 200, self.view(sid, target)
        if action == "comment":
            name, body = form.get("name", "").strip(), form.get("body", "").strip()
            if form.get("accepted") != "1":
                return 400, {"error": "Merci d'accepter les règles de publication."}
            if not name or not body:
                return 400, {"error": "Le prénom et le message sont obligatoires."}
            if len(name) > 60 or len(body) > 1500:
                return 400, {"error": "Le prénom ou le message est trop long."}
            author = hashlib.sha256(sid.encode()).hexdigest()[:12]
            date = datetime.now().strftime("%d/%m/%Y %H:%M")
            entry = {"id": self.next_id, "name": name, "body": body, "date": date}
            self.next_id += 1
            parent = form.get("parent_id")
            if parent:
                match = [c for c in self.comments.get(target, []) if str(c["id"]) == parent]
                if not match:
                    return 404, {"error": "Commentaire introuvable."}
                match[0]["replies"].append(entry)
            else:
                self.comments.setdefault(target, []).append(dict(entry, author=author, replies=[]))
            return 200, self.view(sid, target, "Merci, votre message est publié.")
        if action == "report":
            if not any(str(c["id"]) == form.get("comment_id") for c in self.comments.get(target, [])):
                return 404, {"error": "Commentaire introuvable."}
            return 200, self.view(sid, target, "Merci, le commentaire a été signalé.")
        if action == "block":
            visitor["hidden"].add(form.get("author", ""))
            return 200, self.view(sid, target, "Les messages de cet auteur sont masqués.")
        return 400, {"error": "Action inconnue."}


class Site(BaseHTTPRequestHandler):
    data_file = os.path.join(HERE, "site.json")
    v1 = False
    social = Social()

    def send(self, status, body, kind="application/json; charset=utf-8", cookie=None):
        raw = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(raw)))
        if cookie:
            self.send_header("Set-Cookie", cookie)
        self.end_headers()
        self.wfile.write(raw)

    def feed(self, version):
        with open(self.data_file, encoding="utf-8") as f:
            feed = json.load(f)
        builds = feed.get("builds", [])
        feed["latest_build"] = max(builds, key=lambda b: (b.get("date") or "", b["id"])) if builds else None
        feed["generated_at"] = datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")
        if version == 1:
            feed.pop("builds", None)
        scheme = "https" if isinstance(self.connection, ssl.SSLSocket) else "http"
        return absolute(feed, f"{scheme}://{self.headers.get('Host', 'localhost')}")

    def do_GET(self):
        self.route()

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode(), keep_blank_values=True).items()}
        self.route(form)

    def route(self, form=None):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path in ("/api/app/v1", "/api/app/v2") and form is None:
            version = int(url.path[-1])
            if version == 2 and self.v1:
                return self.send(404, {"error": "Introuvable."})
            return self.send(200, self.feed(version))
        if url.path == "/api/build-preview.php" and form is None:
            try:
                ident, width = int(query.get("id", "0")), max(1, min(int(query.get("w", "480")), 4000))
            except ValueError:
                return self.send(400, {"error": "Paramètres invalides."})
            colour = (40 + ident * 47 % 180, 90 + ident * 29 % 140, 60 + ident * 71 % 170)
            return self.send(200, png(width, max(1, width * 3 // 4), colour), "image/png")
        if url.path == "/api/life-social.php":
            return self.life_social(query, form)
        self.send(404, {"error": "Introuvable."})

    def life_social(self, query, form):
        kind, ident = query.get("kind", ""), query.get("id", "")
        if kind not in ("step", "build", "photo") or not ident.isdigit():
            return self.send(400, {"error": "Cible inconnue."})
        jar = http.cookies.SimpleCookie(self.headers.get("Cookie", ""))
        sid = jar["life_session"].value if "life_session" in jar else secrets.token_hex(16)
        cookie = None if "life_session" in jar else f"life_session={sid}; Path=/; Max-Age=31536000; HttpOnly"
        target = f"{kind}:{ident}"
        with self.social.lock:
            status, body = (200, self.social.view(sid, target)) if form is None else self.social.act(sid, target, form)
        self.send(status, body, cookie=cookie)


def serve(server):
    threading.Thread(target=server.serve_forever, daemon=True).start()
    return server.server_address[1]


def main():
    args = argparse.ArgumentParser(description="Stand-in for a VanCore Life instance site.")
    args.add_argument("--data", default=Site.data_file, help="the site's content (JSON)")
    args.add_argument("--v1", action="store_true", help="be an older site: /api/app/v2 answers 404")
    args.add_argument("--https-port", type=int, default=0)
    args.add_argument("--http-port", type=int, default=0)
    opts = args.parse_args()
    Site.data_file, Site.v1 = os.path.abspath(opts.data), opts.v1
    cert, key = certificate()
    secure = ThreadingHTTPServer(("127.0.0.1", opts.https_port), Site)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    plain = ThreadingHTTPServer(("127.0.0.1", opts.http_port), Site)
    print(f"https://localhost:{serve(secure)}", flush=True)
    print(f"http://localhost:{serve(plain)}", flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        sys.exit(0)


if __name__ == "__main__":
    main()
