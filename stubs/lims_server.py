#!/usr/bin/env python3
"""Stand-in for the laboratory information server that receives the collected files.

GET /live answers 200 (lims.acqfile.checkliveurl). POST /upload (lims.acqfile.uploadremotebaseurl)
parses the multipart body, stores each "files" part under its filename in the given folder, and each
"beans" part, paired with the file at the same position, beside it as <filename>.bean.json.
Answers with what it got. Usage: python3 stubs/lims_server.py [folder] [port]
"""
import email.parser, email.policy, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

folder = sys.argv[1] if len(sys.argv) > 1 else "data/received"
port = int(sys.argv[2]) if len(sys.argv) > 2 else 18080


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, text):
        body = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path != "/live":
            return self.answer(404, "no such path")
        self.answer(200, "live")

    def do_POST(self):
        if self.path != "/upload":
            return self.answer(404, "no such path")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        head = f"Content-Type: {self.headers.get('Content-Type')}\r\n\r\n".encode()
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + body)
        if not message.is_multipart():
            return self.answer(400, "not multipart")
        files, beans = [], []
        for part in message.iter_parts():
            name = part.get_param("name", header="content-disposition")
            if name == "files":
                files.append((os.path.basename(part.get_filename()), part.get_payload(decode=True)))
            elif name == "beans":
                beans.append(part.get_payload(decode=True))
        os.makedirs(folder, exist_ok=True)
        for filename, data in files:
            with open(os.path.join(folder, filename), "wb") as f:
                f.write(data)
        for (filename, _), bean in zip(files, beans):
            with open(os.path.join(folder, filename + ".bean.json"), "wb") as f:
                f.write(bean)
        names = ", ".join(filename for filename, _ in files)
        self.answer(200, f"received {len(files)} files and {len(beans)} beans: {names}")


print(f"LIMS stand-in on http://localhost:{port}, storing into {os.path.abspath(folder)}", flush=True)
HTTPServer(("localhost", port), Handler).serve_forever()
