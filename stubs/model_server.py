"""A stand-in for an OpenAI-compatible chat service, for running the example where no real one can be had.

Serves POST /v1/chat/completions on localhost: `python3 stubs/model_server.py PORT`. The answer is worked out from
the tutor's prompt: the step sharing the most words with the learner's question (the learner's own step on a tie),
answered with that step's first line of text.
"""
import json
import re
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer

QUESTION = re.compile(r"^The learner asks, at step (\d+): (.*)$")
STEP = re.compile(r"^Step (\d+)\b")


def words(text):
    return set(re.findall(r"[a-z0-9]+", text.lower()))


def answer(prompt):
    """The tutor's reply to the user message `prompt`, as fenced JSON."""
    steps, step, at, question = {}, None, None, ""
    for line in prompt.splitlines():
        if QUESTION.match(line):
            at, question = int(QUESTION.match(line)[1]), QUESTION.match(line)[2]
        elif STEP.match(line):
            step = int(STEP.match(line)[1])
            steps[step] = [line]
        elif not line.strip():
            step = None
        elif step is not None:
            steps[step].append(line)
    if not steps:
        return "I can't see the lesson's steps in this question."
    asked = words(question)
    best = max(steps, key=lambda n: (len(asked & words(" ".join(steps[n]))), n == at))
    lines = steps[best][1:] or steps[best]
    return "```json\n" + json.dumps({"answer": lines[0], "step": best}) + "\n```"


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path.rstrip("/") != "/v1/chat/completions":
            return self.reply(404, {"error": {"message": "Unknown path " + self.path}})
        request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        users = [m.get("content") for m in request.get("messages", []) if m.get("role") == "user"]
        if not users or not isinstance(users[-1], str):
            return self.reply(400, {"error": {"message": "The request has no user message."}})
        content = answer(users[-1])
        self.reply(200, {
            "id": "chatcmpl-stand-in",
            "object": "chat.completion",
            "created": int(time.time()),
            "model": request.get("model", ""),
            "choices": [{"index": 0, "message": {"role": "assistant", "content": content}, "finish_reason": "stop"}],
        })

    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
