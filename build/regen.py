#!/usr/bin/env python3
"""Recompute build/excluded.txt (the files of src/main/java that do not compile yet) by a fixpoint
javac run, keep its hand-kept section, and rewrite the README's list.
Usage: python3 build/regen.py [checkout]   (default: the current folder). Runs `mvn -q generate-sources` first.
Prints the errors of the last round to <repo>/target/regen-errors.txt (those are files now excluded)
and the full first-round errors to <repo>/target/regen-first.txt."""
import subprocess, re, os, sys, fnmatch
repo = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
os.chdir(repo)
MARK = '# Left out on purpose'
subprocess.run('mvn -q -B generate-sources', shell=True, check=True)
cpf = 'target/regen-cp.txt'
if not os.path.exists(cpf) or os.path.getmtime(cpf) < os.path.getmtime('pom.xml'):
    subprocess.run(f'mvn -q -B dependency:build-classpath -Dmdep.outputFile={cpf}', shell=True, check=True)
import glob
cp = open(cpf).read().strip() + ':' + ':'.join(sorted(glob.glob('target/aar/*/classes.jar') + glob.glob('target/aar/*/libs/*.jar')))
text = open('build/excluded.txt').read()
manual = text[text.index(MARK):] if MARK in text else MARK + ' (pattern, then its reason on the line above)\n'
mpats = [l.strip() for l in manual.split('\n')[1:] if l.strip() and not l.startswith('#')]
def match(f, p):
    if p.endswith('/**'): return f.startswith(p[:-3] + '/')
    return fnmatch.fnmatch(f, p)
allf = sorted(os.path.relpath(os.path.join(r, f), 'src/main/java') for r, d, fs in os.walk('src/main/java') for f in fs if f.endswith('.java'))
excl = {f for f in allf if any(match(f, p) for p in mpats)}
manualset = set(excl)
extra = subprocess.run("find stubs/java target/generated-sources/r -name '*.java'", shell=True, capture_output=True, text=True).stdout.split()
first = True
while True:
    files = ['src/main/java/' + f for f in allf if f not in excl]
    open('target/regen-files.txt', 'w').write('\n'.join(files + extra))
    subprocess.run('rm -rf target/regen-out', shell=True)
    r = subprocess.run(['javac', '-proc:none', '-nowarn', '-Xmaxerrs', '100000', '-d', 'target/regen-out', '-cp', cp,
                        '--release', '17', '-encoding', 'UTF-8', '@target/regen-files.txt'], capture_output=True, text=True)
    if first: open('target/regen-first.txt', 'w').write(r.stderr); first = False
    bad = set(re.findall(r'^src/main/java/(\S+\.java):\d+: error', r.stderr, re.M))
    stubbad = set(re.findall(r'^((?:stubs|target)/\S+\.java):\d+: error', r.stderr, re.M))
    if stubbad:
        open('target/regen-errors.txt', 'w').write(r.stderr)
        sys.exit('errors in stubs or generated sources, see target/regen-errors.txt: ' + ' '.join(sorted(stubbad)))
    if not bad: break
    excl |= bad
computed = excl - manualset
out = []
def walk(d):
    fs = [f for f in allf if f.startswith(d + '/')]
    if fs and all(f in computed for f in fs): out.append(d + '/**'); return
    for n in sorted(os.listdir(os.path.join('src/main/java', d))):
        p = d + '/' + n
        if os.path.isdir(os.path.join('src/main/java', p)): walk(p)
        elif p in computed: out.append(p)
for top in sorted(os.listdir('src/main/java')): walk(top)
open('build/excluded.txt', 'w').write('# Not yet brought in (computed: these do not compile yet)\n' + '\n'.join(out) + '\n' + manual.rstrip() + '\n')
# README list
readme = open('README.md').read()
a, b = '<!-- left-out:start -->', '<!-- left-out:end -->'
lst = ['Not yet brought in (each part comes in with its open issue):', ''] + ['- `%s`' % p for p in out]
mlines = manual.split('\n')[1:]
if mpats:
    lst += ['', 'Left out on purpose:', '']
    reason = ''
    for l in mlines:
        if l.startswith('#'): reason = l.lstrip('# ').strip()
        elif l.strip(): lst.append('- `%s`: %s' % (l.strip(), reason))
if a in readme:
    readme = readme[:readme.index(a) + len(a)] + '\n' + '\n'.join(lst) + '\n' + readme[readme.index(b):]
    open('README.md', 'w').write(readme)
print('compiled: %d of %d files; left out: %d (%d on purpose)' % (len(allf) - len(excl), len(allf), len(excl), len(manualset)))
