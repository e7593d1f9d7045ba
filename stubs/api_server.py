#!/usr/bin/env python3
"""A stand-in for the shop's API server, which can't be had here; for runs by hand, on 127.0.0.1.
It prints each request (method, path, form fields, Cookie header), puts a session cookie on every answer
(the one the request brought, else a new one) and answers each path with the body of the file of the
same name in the answers folder, else 'ok'.
Run: python3 stubs/api_server.py ANSWERS_FOLDER [PORT]"""
import os
import sys
import uuid
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        path = urlsplit(self.path).path
        form = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()
        cookie = self.headers.get('Cookie', '')
        print(self.command, path, parse_qs(form, keep_blank_values=True), 'Cookie:', cookie, flush=True)
        session = SimpleCookie(cookie).get('session')
        file = os.path.join(sys.argv[1], os.path.basename(path))
        answer = open(file, 'rb').read() if os.path.isfile(file) else b'ok'
        self.send_response(200)
        self.send_header('Set-Cookie', 'session=' + (session.value if session else uuid.uuid4().hex))
        self.send_header('Content-Length', str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)

    do_GET = do_POST


server = HTTPServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 0), Handler)
print('API stand-in on http://127.0.0.1:%d' % server.server_port, flush=True)
server.serve_forever()
